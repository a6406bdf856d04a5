/*
 * Draws a one-screen template on white, with the image on top, the title below it and the text
 * block last, then page-number and arrow hints. load builds the parts from a JSON object with
 * sizes as fractions of the view, and draw stacks them from the given origin. Touches and edge
 * checks go to the text block, so PageManager lets the text scroll before moving the page. load
 * must run before draw, recycle or any touch.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dranotor.readerview.ReaderView;

import org.json.JSONObject;

public class TempletTwoScreen extends BasePage {
    static int titleSize = 12;
    static int contentSize = 22;
    
    /**
     * Title margins: entries 0 and 2 are scaled by the view height, and 1 and 3 by the view width.
     */
    static float[] marginRatios = {0.03f,0.04f,0.03f,0.04f};
    /**
     * Margins for the text block, scaled like marginRatios; its top entry is 0.
     */
    static float[] imageMargins = {0.0000f,0.0375f,0.0300f,0.0375f};
    /**
     * The heights add up to 1.0: 120, 440 and 440 px on a 1000 px view.
     */
    static float titleHeightRatio = 0.12f;
    static float imageHeightRatio = 0.44f;
    static float contentHeightRatio = 0.44f;
    MonoLabel titleView;
    MonoTextBlock contentView;
    PageElement imageView;
    PageManager pageManager;
 
    public TempletTwoScreen(PageManager pageManager) {
        this.pageManager = pageManager;
    }
 
    @Override
    public void recycle() {
        // Releases only the image; title and text are kept.
        imageView.release();
    }
    
    @Override
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + ReaderView.viewWidth, y + ReaderView.viewHeight, paint);
        // Any failure stops drawing here, with the white background already painted.
        try {
            // The image is drawn at the origin, the title after the image's offsetY, and the text
            // after both.
            imageView.draw(canvas, x, y, paint);
            titleView.draw(canvas, x, imageView.offsetY + y, paint);
            contentView.draw(canvas, x, imageView.offsetY + y + titleView.height, paint);
            // Decorations are skipped while ReaderView.capturing is set.
            if (!ReaderView.capturing) {
                // No page number is drawn on the last screen of the last chapter.
                if (pageManager.chapterIndex != pageManager.host.pages.length - 1 || pageIndex != pageCount - 1) {
                    PageDecorator.drawPageNumber(canvas, pageIndex, pageCount, ReaderView.viewWidth+x-18, ReaderView.viewHeight+y-90, paint);
                }
                
                // A down arrow is drawn while more screens follow; on the chapter's last screen, a
                // left arrow is drawn if another chapter follows.
                if (pageIndex < pageCount - 1) {
                    PageDecorator.drawDownArrow(canvas, paint, ReaderView.viewWidth+x-30, ReaderView.viewHeight+y-25);
                } else if (pageManager.chapterIndex < pageManager.host.pages.length - 1) {
                    PageDecorator.drawLeftArrow(canvas, paint, ReaderView.viewWidth+x-15, ReaderView.viewHeight+y-35);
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
            titleView.setLayout(ReaderView.viewHeight * marginRatios[0], ReaderView.viewWidth * marginRatios[1],
                                ReaderView.viewHeight * marginRatios[2], ReaderView.viewWidth * marginRatios[3],
                                ReaderView.viewWidth,ReaderView.viewHeight * titleHeightRatio);
            titleView.setText(o.optString("title"), titleSize, o.optInt("titleAlignment"));
            // The image address is trimmed before loading.
            ImageLoader loader = new ImageLoader(o.optString("image").trim(), pageManager.host.view);
            float imageHeight = ReaderView.viewHeight * imageHeightRatio;
            
            imageView = new PageElement(pageManager.host.view, loader);
            imageView.setOffset(ReaderView.viewWidth, imageHeight);
           
            contentView = new MonoTextBlock();
            contentView.setLayout(ReaderView.viewHeight * imageMargins[0], ReaderView.viewWidth * imageMargins[1],
                                  ReaderView.viewHeight * imageMargins[2], ReaderView.viewWidth *imageMargins[3],
                                  ReaderView.viewWidth,ReaderView.viewHeight * contentHeightRatio);
            contentView.setText(o.optString("content"), contentSize);
           
        } catch (Exception e) {
            e.printStackTrace();
        }    
    }

    @Override
    public boolean isAtTop(float x, float y) {
        // Checked by PageManager before a downward drag, so the text scrolls first.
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
