/*
 * Renders a page of styled paragraphs described by JSON and lets the reader scroll it vertically.
 * draw() calls drawParagraphs(), which lays out each paragraph line by line, draws only the lines
 * near the view and returns the total height. That height becomes contentHeight and so sets the
 * scroll limit for onTouch() and the fling. Line-break counts are measured on the first full pass
 * into breakBuffer and replayed on later draws until recycle() clears them. The page number and
 * arrows are placed relative to the bottom of the scrolled content.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranotor.readerview.ReaderView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextCake extends BasePage
{
	Scroller scroller;

	PageManager owner;

	float scrollY = 0.0f;
	float contentHeight = 0.0f;

	float downX = 0.0f, downY = 0.0f, spare = 0.0f;

	public TextCake(PageManager owner)
	{
		this.owner = owner;

		scroller = new Scroller(owner.host.view.getContext(), new DecelerateInterpolator());

		contentHeight = ReaderView.viewHeight;
	}

	/**
	 * 使用canvas将布局画出来
	 */

	public float drawParagraphs(Canvas canvas, JSONObject jtext, float x, float y, Paint paint) throws JSONException
	{
		// The background is filled down to the height from the previous draw, because the new
		// height is known only when this method returns.
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + ReaderView.viewWidth, y + contentHeight, paint);

		/*
		 * 获取边距
		 */

		float tSpace = (float) jtext.getDouble("tSpace") * ReaderView.viewHeight;
		// Margins are fractions of the view size. For example, lSpace 0.05 on a 720 px wide view
		// is 36 px, and the top and bottom margins scale with the view height.
		float rSpace = (float) jtext.getDouble("rSpace") * ReaderView.viewWidth;
		float bSpace = (float) jtext.getDouble("bSpace") * ReaderView.viewHeight;
		float lSpace = (float) jtext.getDouble("lSpace") * ReaderView.viewWidth;

		// Only the first paragraphCount entries of "paragraphs" are drawn. A count larger than the
		// array throws and ends the draw.
		int paragraphCount = jtext.getInt("paragraphCount");

		/*
		 * 循环每一段
		 */

		// 用来记录当前画到什么位置
		float offsetY = tSpace;

		JSONArray paragraphs = jtext.getJSONArray("paragraphs");

		// breakCountIndex restarts at 0 on each call, so each line maps to the same buffer slot on
		// every draw.
		int breakCountIndex = 0;

		for (int i = 0; i < paragraphCount; i++)
		{
			/*
			 * 获取每一段的参数
			 */

			JSONObject iParagraph = paragraphs.getJSONObject(i);

			boolean italic = iParagraph.getBoolean("italic");
			boolean bold = iParagraph.getBoolean("bold");

			int lineWords = iParagraph.getInt("lineWords");// 每行词数，决定了字体大小
			double lineSpace = iParagraph.getDouble("lineSpace");// 行间距,越大越稀疏
			int alingment = iParagraph.getInt("alingment");// 对齐方式，左中右
			int color = iParagraph.getInt("fontColor");

			String words = iParagraph.getString("words");

			/*
			 * 斜体 加粗
			 */

			if (italic && !bold)
			{
				paint.setTypeface(Typeface.create("", Typeface.ITALIC));
			}
			else if (!italic && bold)
			{
				paint.setTypeface(Typeface.create("", Typeface.BOLD));
			}
			else if (italic && bold)
			{
				paint.setTypeface(Typeface.create("", Typeface.BOLD_ITALIC));
			}
			else if (!italic && !bold)
			{
				paint.setTypeface(Typeface.create("", Typeface.NORMAL));
			}

			/*
			 * 对齐方式
			 */

			// 根据对齐方式确定x轴上的起点
			float xOffset = 0;

			// xOffset is the anchor for the chosen Paint alignment: the left margin, the view
			// centre, or the right edge minus the right margin. Any value other than 0 or 1 is
			// right aligned. The paint keeps this alignment, typeface, colour and size after the
			// method returns.
			if (alingment == 0)
			{
				paint.setTextAlign(Paint.Align.LEFT);
				xOffset = lSpace;
			}
			else if (alingment == 1)
			{
				paint.setTextAlign(Paint.Align.CENTER);
				xOffset = ReaderView.viewWidth / 2.0f;
			}
			else
			{
				paint.setTextAlign(Paint.Align.RIGHT);
				xOffset = ReaderView.viewWidth - rSpace;
			}

			/* 根据颜色画字 */

			paint.setColor(color);

			/*
			 * 根据参数算出来自快设置字体大小
			 */

			float suggestWidth = ReaderView.viewWidth - rSpace - lSpace;
			// The font size is the text width divided by lineWords. For example, 720 px minus two
			// 36 px margins leaves 648, and lineWords 18 gives 36 px, which is floored to whole
			// pixels.
			float fontSize = suggestWidth / lineWords;
			paint.setTextSize((float) Math.floor(fontSize));

			/*
			 * 根据字体大小算出来距离
			 */

			Paint.FontMetrics fm = paint.getFontMetrics();

			float top = Math.abs(fm.top);
			float ascent = Math.abs(fm.ascent);
			float descent = Math.abs(fm.descent);
			float bottom = Math.abs(fm.bottom);
			float leading = Math.abs(fm.leading);

			// The line height comes from the font metrics without top and bottom. space adds
			// lineSpace times that height between lines, so lineSpace 0.5 spreads the lines by
			// half a line.
			float lineHeight = leading + ascent + descent;

			/*
			 * 拿到当前行间距的值
			 */

			double space = lineSpace * lineHeight;

			/* 如果是换行符也要占位置 */

			if (words.equals("\n") || words.equals("\r\n"))
			{
				// A paragraph that is only a line break adds one empty line. Its end below comes
				// out as 0, so the drawing loop does not run for it.
				offsetY = (float) (offsetY + lineHeight + space);
			}

			/*
			 * 试试截取文本
			 */

			int start = 0;
			int end = 0;

			// end leaves out the last character, or the last two when the text contains "\r\n"
			// anywhere. For example, "ab\n" draws "ab".
			if (words.lastIndexOf("\r\n") != -1)
			{
				end = words.length() - 2;
			}
			else
			{
				end = words.length() - 1;
			}

			/*
			 * 根据宽度截取文字
			 */

			while (start < end)
			{
				int count = 0;

				/* 如果第一次画，那么循环计算行数 */

				if (!breaksMeasured)
				{
					// breakText() measuring forward returns how many characters from start fit
					// within suggestWidth, which makes one line.
					count = paint.breakText(words, start, end, true, suggestWidth, null);

					// One count per line, in the order the lines are laid out. The buffer starts
					// with 500 slots and doubles whenever a page has more lines.
					if (breakCountIndex == breakBuffer.length)
					{
						breakBuffer = Arrays.copyOf(breakBuffer, breakCountIndex * 2);
					}
					breakBuffer[breakCountIndex] = count;

					breakCountIndex++;
				}

				/* 以后根据缓存区进行 */

				else
				{
					// This replays the count measured for this line on the first pass, which
					// relies on the paragraphs and widths being unchanged since then.
					count = breakBuffer[breakCountIndex];

					breakCountIndex++;
				}

				/*
				 * 超过上面或者不到下面就等效执行的画的操作
				 */

				if (y + offsetY < -lineHeight || y + offsetY > ReaderView.viewHeight)
				{
					// Lines wholly above the view or starting below it are skipped but still
					// counted. They advance offsetY by lineHeight + space, the same as a drawn
					// line's baselineY + descent + space, so positions do not depend on what is
					// visible.
					start += count;

					offsetY += lineHeight + space;

					continue;
				}

				/* 在准确的位置画下来 */

				else
				{
					// The baseline sits leading + ascent below the top of the line.
					float baselineY = offsetY + (leading + ascent);

					canvas.drawText(words, start, start + count, x + xOffset, y + baselineY, paint);

					start += count;

					offsetY = (float) (baselineY + descent + space);

					continue;
				}
			}
		}

		// The bottom margin is added once, after the last paragraph. The result is at least the
		// view height, so short text cannot scroll.
		offsetY += bSpace;

		if (offsetY < ReaderView.viewHeight)
		{
			offsetY = ReaderView.viewHeight;
		}

		// breaksMeasured is set only after a full pass. If a JSONException stops the loop, the
		// next draw measures again from slot 0.
		breaksMeasured = true;

		return offsetY;
	}

	@Override
	public void recycle()
	{
		// Dropping the buffer makes draw() allocate a new one and measure every line again.
		breakBuffer = null;

		breaksMeasured = false;
	}

	@Override
	public void draw(Canvas canvas, float x, float y, Paint paint)
	{
		float pageYOffset = scrollY;

		/*
		 * 初始化断行缓冲区
		 */

		if (breakBuffer == null)
		{
			breakBuffer = new int[500];
		}

		/*
		 * 画内容
		 */

		try
		{
			// Content is shifted by scrollY. The returned height, rounded up to whole pixels like
			// the fling's limit, sets the scroll limits used in onTouch and fling.
			contentHeight = (float) Math.ceil(drawParagraphs(canvas, this.data, x, y + pageYOffset, paint));

			/*********************************************************************
			 * 装饰
			 *********************************************************************/

			/*
			 * 页号
			 */

			if (!ReaderView.capturing)
			{
				// The page number is drawn on every page except the last page of the last chapter,
				// 90 px above the bottom of the scrolled content.
				if (owner.chapterIndex != owner.host.pages.length - 1 || pageIndex != pageCount - 1)
				{
					PageDecorator.drawPageNumber(canvas, pageIndex, pageCount, x + ReaderView.viewWidth - 18, y + pageYOffset + (contentHeight - ReaderView.viewHeight) + ReaderView.viewHeight - 90, paint);
				}

				/*
				 * 剪头
				 */

				if (pageIndex < pageCount - 1)
				{
					// A down arrow is drawn when another page follows in this chapter. A left
					// arrow is drawn on a chapter's last page when a later chapter exists.
					PageDecorator.drawDownArrow(canvas, paint, x + ReaderView.viewWidth - 30, y + pageYOffset + contentHeight - 25);
				}
				else if (owner.chapterIndex < owner.host.pages.length - 1)
				{
					PageDecorator.drawLeftArrow(canvas, paint, x + ReaderView.viewWidth - 15, y + pageYOffset + contentHeight - 35);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/*************************************************************************************************************
	 * 分页相关
	 *************************************************************************************************************/

	boolean breaksMeasured = false;

	/**
	 * breakBuffer holds line lengths in characters, one entry per laid-out line across all
	 * paragraphs, and is valid while breaksMeasured is true.
	 */
	int[] breakBuffer = null;

	/*************************************************************************************************************
	 * 手势相关
	 *************************************************************************************************************/

	private VelocityTracker velocityTracker;

	@Override
	public boolean isAtTop(float x, float y)
	{
		// scrollY is 0 at the top and negative once the page is scrolled.
		if (scrollY == 0)
		{
			return true;
		}

		return false;
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			scrollY = scroller.getCurrY();

			owner.host.view.postInvalidate();
		}
	}

	@Override
	public boolean isAtBottom(float x, float y)
	{
		// Exact float comparison. It holds because onTouch clamps scrollY to exactly this value,
		// and a fling, in whole pixels, ends on it.
		if (scrollY == ReaderView.viewHeight - contentHeight)
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean onTouch(MotionEvent e)
	{
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(e);

		// 如果刚刚按下，那么取消动画
		if (e.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = e.getX();
			downY = e.getY();

			scroller.abortAnimation();

			return false;
		}

		// 如果抬手
		else if (e.getAction() == MotionEvent.ACTION_UP)
		{
			downX = 0;
			downY = 0;

			velocityTracker.computeCurrentVelocity(1000);

			float vy = velocityTracker.getYVelocity();

			// The fling runs between viewHeight - contentHeight and 0. The velocity from
			// computeCurrentVelocity(1000) is in pixels per second.
			scroller.fling(0, (int) Math.ceil(scrollY), 0, (int) Math.ceil(vy), 0, 0, (int) Math.ceil(ReaderView.viewHeight - contentHeight), 0);

			return false;
		}

		// 如果是滚动
		else if (e.getAction() == MotionEvent.ACTION_MOVE)
		{
			// The delta is measured since the last event, because downY is moved each time.
			// Rounding away from zero keeps the steps whole, so -2.3 becomes -3.
			float my = e.getY() - downY;

			if (my > 0)
			{
				my = (float) Math.ceil(my);
			}
			else if (my < 0)
			{
				my = (float) Math.floor(my);
			}

			downY = e.getY();

			// A drag further past a limit is not consumed, so the method returns false.
			if ((my > 0 && scrollY == 0))
			{
				return false;
			}

			if ((my < 0 && scrollY == ReaderView.viewHeight - contentHeight))
			{
				return false;
			}

			// The clamp lands scrollY exactly on the limit. For example, a limit of -500 with
			// scrollY -490 and my -20 gives my -10 and scrollY -500, which isAtBottom then
			// matches.
			if (my > 0 && scrollY + my > 0)
			{
				my = -scrollY;
			}
			else if (my < 0 && scrollY + my < (ReaderView.viewHeight - contentHeight))
			{
				my = (ReaderView.viewHeight - contentHeight) - scrollY;
			}

			scrollY = scrollY + my;

			return true;
		}

		return true;
	}
}
