/*
 * Draws a string wrapped onto as many lines as the view width needs, optionally limited to
 * maxLines, with the last line ending in "...". Colour, size, line limit and text come from the
 * text_view styleable. The setters can change them, and each setter re-applies the paint and
 * invalidates. Wrapping is worked out again in every onDraw from the current width.
 */
package com.telterix.richmedia.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalratec.styles.ResourceStyleable;

/**
 * 自动换行的文本控件
 * 
 */
public class AutoReturnView extends View {
  private Paint paint = new Paint();
  private String content = "";// 内容
  private int textSize = 14;// 字体大小
  private int textColor = 0xff000000;// 字体颜色
  /**
   * 0 means no line limit.
   */
  private int maxLines = 0;// 最大行数

  public AutoReturnView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutoReturnView(final Context context, final AttributeSet attrs,
      final int defStyle) {
    super(context, attrs, defStyle);
    // 获取自定义属性
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, ResourceStyleable.text_view);
    // 获取字体颜色和大小
    String colorString = typedArray.getString(0);
    String sizeString = typedArray.getString(1);
    // 获取最大行数
    String lineString = typedArray.getString(2);
    // 获取内容
    String txtString = typedArray.getString(3);
    typedArray.recycle();

    if (colorString != null) {
      textColor = Color.parseColor(colorString);
    }
    if (sizeString != null) {
      // Size and line count must be integer strings. Anything else makes Integer.parseInt throw
      // from the constructor.
      textSize = Integer.parseInt(sizeString);
    }
    if (lineString != null) {
      maxLines = Integer.parseInt(lineString);
    }
    if (txtString != null) {
      content = txtString;
    }
    updatePaint();
  }

  private void updatePaint() {
    paint.setAntiAlias(true);
    paint.setColor(textColor);
    paint.setStyle(Paint.Style.STROKE);
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so textSize is in dp and is scaled by screen density.
    paint.setTextSize(toPixels(1, textSize));
    invalidate();
  }

  /**
   * 文字换行
   */
  private String[] wrapText(String words, Paint cut, float width) {
    float i = 0;
    int start = 0;
    String[] strs;
    int output = 0;
    int maxLen = words.length();
    i = cut.measureText(words);// 内容的真实宽度
    // 若字符串宽度小于textview，不需要换行
    if (i <= width) {
      strs = new String[1];
      strs[0] = words;
      return strs;
    }
    // Example: 7 characters of 30 px against a width of 100 measure 210 px, so output is 3. With
    // no limit the array gets 7 slots, and the loop yields "abc", "def", "g", with the rest null.
    output = (int) Math.ceil(i / width);// 总行数
    // 使用maxLines
    if (output > 1 && maxLines != 0) {
      strs = new String[maxLines];
    } else {
      strs = new String[maxLen];// 行数不超过字数，空位不绘制
    }
    output = 0;
    // end grows one character at a time. When [start, end) overflows, the line keeps [start, end -
    // 1) and the next line starts at the overflowing character.
    for (int end = 1; start < maxLen; end++) {
      if (cut.measureText(words, start, end) > width) {
        // 截取到合适的字符串
        String line = (String) words.subSequence(start, end - 1);
        // 将截取后的字符串长度保存，以便截取下一段
        start = end - 1;
        // On the last allowed line the final character is replaced by "..." and wrapping stops, so
        // with maxLines 2 the example gives "abc", "de...".
        if (output == maxLines - 1 && maxLines != 0) {
          int l = line.length();// 读出当前行长度
          // 最后一行以省略号结尾
          if (line.length() > l - 1) {
            line = line.substring(0, line.length() - 1) + "...";
            strs[output] = line;
          } else {
            strs[output] = line;
          }
          break;
        } else {
          strs[output] = line;// 保存改行
          output++;// 下一行
        }

      }
      // The remaining characters become the final line once end reaches the text length.
      if (end == maxLen) {
        strs[output] = (String) words.subSequence(start, end);
        break;
      }
    }
    return strs;
  }

  /**
   * 计算转化后的像素值
   */
  public float toPixels(final int unit, final float size) {
    Context c = getContext();
    Resources r;
    if (c == null) {
      r = Resources.getSystem();
    } else {
      r = c.getResources();
    }
    return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());

  }
  
  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    Paint.FontMetrics fm = paint.getFontMetrics();
    float lineHeight = fm.descent - fm.ascent;
    // 绘制内容
    String[] lineText = wrapText(content, paint, getWidth() - 5);
    float y = lineHeight;
    for (String s : lineText) {
      // 未填满的行不绘制
      if (s == null) {
        continue;
      }
      // A single line is drawn 10 px lower than the first line of a multi-line text.
      if (lineText.length == 1) {
        canvas.drawText(s, 0, 10 + y, paint);
      } else {
        canvas.drawText(s, 0, y, paint);
      }
      y += lineHeight + fm.leading;
    }
  }

  /**
   * Measurement is left to View, so the height does not follow the number of wrapped lines.
   */
  @Override
  protected void onMeasure(final int widthMeasureSpec,
      final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * 设置显示内容
   */
  public void setContent(final String text) {
    this.content = text;
    invalidate();
  }

  /**
   * 设置最大行数
   */
  public void setMaxLines(final int lines) {
    this.maxLines = lines;
    updatePaint();
  }

  /**
   * 设置文本颜色
   */
  public void setTextColor(final int color) {
    this.textColor = color;
    updatePaint();
  }

  /**
   * 设置字体大小
   */
  public void setTextSize(final int size) {
    this.textSize = size;
    updatePaint();
  }

}
