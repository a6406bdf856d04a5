/*
 * Draws a one-screen template on a white background: a title band on top, an image below it and a
 * text block below the image, followed by page-number and arrow hints. load builds the three parts
 * from a JSON object with sizes taken as fractions of the view, and draw stacks them from the
 * given origin. Touches and edge checks go to the text block, so PageManager lets that text scroll
 * before it moves the page. load must run before draw, recycle or any touch.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.dranotor.readerview.ReaderView;

import org.json.JSONObject;

public class TempletOneScreen extends BasePage {
    static int titleSize = 12;
    static int contentSize = 22;

    /**
     * Title margins: entries 0 and 2 are scaled by the view height, and 1 and 3 by the view width,
     * so a 1000 px tall, 1080 px wide view gets 30 and 43.2 px.
     */
    static float[] marginRatios = {0.03f, 0.04f, 0.03f, 0.04f};
    /**
     * Margins for the text block's layout, scaled the same way as marginRatios.
     */
    static float[] imageMargins = {0.0225f, 0.0375f, 0.0300f, 0.0375f};
    /**
     * The three heights add up to 1.0, so title, image and text fill the screen: 120, 440 and 440
     * px on a 1000 px view.
     */
    static float titleHeightRatio = 0.12f;
    static float imageHeightRatio = 0.44f;
    static float contentHeightRatio = 0.44f;
    MonoLabel titleView;
    MonoTextBlock contentView;
    PageElement imageView;
    PageManager pageManager;

    public TempletOneScreen(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    /**
     * Full view width by 44% of the view height, the same area load gives the image.
     */
    public static PointF getImageSize() {
        return new PointF(ReaderView.viewWidth, ReaderView.viewHeight
                * imageHeightRatio);
    }

    @Override
    public void recycle() {
        // Releases only the image; title and text are kept.
        imageView.release();
    }

    @Override
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        paint.setColor(Color.WHITE);// 以白色为原始背景
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + ReaderView.viewWidth,
                y + ReaderView.viewHeight, paint);// 画矩形
        // Any failure stops drawing here. The white background and anything
        // drawn before it remain.
        try {
            titleView.draw(canvas, x, y, paint);// 画标题
            // The image starts at the title's height, and the text starts after the image's
            // offsetY as set by setOffset in load.
            imageView.draw(canvas, x, titleView.height + y, paint);
            contentView.draw(canvas, x,
                    titleView.height + y + imageView.offsetY, paint);// 画内容
            // Decorations are skipped while ReaderView.capturing is set.
            if (!ReaderView.capturing) {
                // The page number is drawn on every screen except the last screen of the last
                // chapter.
                if (pageManager.chapterIndex != pageManager.host.pages.length - 1
                        || pageIndex != pageCount - 1) {
                    PageDecorator.drawPageNumber(canvas, pageIndex, pageCount,
                            ReaderView.viewWidth + x - 18, ReaderView.viewHeight
                                    + y - 90, paint);// 画页数
                }
                // A down arrow is drawn while more screens follow in this chapter. On the
                // chapter's last screen, a left arrow is drawn if another chapter follows, and
                // nothing on the last screen of the last chapter. With pageCount 3, screens 0 and
                // 1 get the down arrow.
                if (pageIndex < pageCount - 1) {
                    PageDecorator.drawDownArrow(canvas, paint, ReaderView.viewWidth
                            + x - 30, ReaderView.viewHeight + y - 25);
                } else if (pageManager.chapterIndex < pageManager.host.pages.length - 1) {
                    PageDecorator.drawLeftArrow(canvas, paint, ReaderView.viewWidth
                            + x - 15, ReaderView.viewHeight + y - 35);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load(JSONObject o) {
        this.data = o;
        // Reads title, titleAlignment, image and content. A missing one is taken as empty (an
        // alignment of 0), so every view is made.
        try {
            titleView = new MonoLabel();
            titleView.setLayout(
                    ReaderView.viewHeight
                            * marginRatios[0],
                    ReaderView.viewWidth
                            * marginRatios[1],
                    ReaderView.viewHeight
                            * marginRatios[2],
                    ReaderView.viewWidth
                            * marginRatios[3],
                    ReaderView.viewWidth, ReaderView.viewHeight
                    * titleHeightRatio); // 为标题设置布局
            titleView.setText(o.optString("title"), titleSize, o.optInt("titleAlignment")); // 标题文字
            // The image address is trimmed before loading.
            ImageLoader loader = new ImageLoader(o.optString("image").trim(),
                    pageManager.host.view);
            // 44% of the view height, which is 440 px on a 1000 px view.
            float imageHeight = ReaderView.viewHeight * imageHeightRatio;
            imageView = new PageElement(pageManager.host.view, loader);
            imageView.setOffset(ReaderView.viewWidth, imageHeight);
            contentView = new MonoTextBlock();
            contentView.setLayout(ReaderView.viewHeight
                    * imageMargins[0], ReaderView.viewWidth
                    * imageMargins[1], ReaderView.viewHeight
                    * imageMargins[2], ReaderView.viewWidth
                    * imageMargins[3], ReaderView.viewWidth,
                    ReaderView.viewHeight * contentHeightRatio);// 容器布局
            contentView.setText(o.optString("content"), contentSize);// 文本内容
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAtTop(float x, float y) {
        // PageManager asks this before a downward drag, so while the text can still move, the drag
        // scrolls the text instead of the page.
        return contentView.canDragUp(x, y);
    }

    @Override
    public boolean isAtBottom(float x, float y) {
        return contentView.canDragDown(x, y);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Every event goes to the text block and the view is redrawn; the result is always true.
        contentView.onTouchEvent(event);
        pageManager.host.view.invalidate();
        return true;
    }

}
