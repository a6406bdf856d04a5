/*
 * Shows magazine covers in a list and opens a magazine when a cover is tapped. getView binds each
 * BookInfo to a MagazineViewHolder row, loads a cover image sized by screen resolution and
 * attaches a MagazineClickListener, which calls back into openMagazine. openMagazine first checks
 * the Wi-Fi preference through canOpen. It then either starts a FileDownloadTask when the resource
 * is not yet ready on the device, or loads the magazine's JSON and starts PayMagazineActivity.
 * setItems replaces the list without notifying the view.
 */
package com.telterix.richmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.task.FileDownloadTask;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.FileUtil;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.NetworkUtils;
import com.telterix.richmedia.util.PathUtil;
import com.telterix.richmedia.util.ResourceLoader;

import java.util.ArrayList;

/**
 * MagazineAdapter
 * <p/>
 * <pre>
 * <pre>杂志类型的适配器，用来进行电子杂志的封面展示，并添加单击后进行文件下载/启动电子杂志；
 * 说明：增加全角处理字符,如果字符串中包含全角字符将全角字符转换成标准的半角字符
 * </pre>
 * </pre>
 */
public class MagazineAdapter extends BaseAdapter {

    /**
     * Raw list whose entries getView casts to BookInfo; setItems replaces it whole.
     */
    private ArrayList items = new ArrayList();

    private Context context;

    private AppPreferences preferences;

    /**
     * Prefix of the download URL; openMagazine appends the magazine's English name and
     * "/download/".
     */
    private String baseUrl;

    /**
     * Handed unchanged to every FileDownloadTask this adapter creates.
     */
    private Handler handler;

    /**
     * Holds only the most recently started download; each new download replaces the reference.
     */
    private FileDownloadTask downloadTask;

    /**
     * Sent to PayMagazineActivity as the magazineTitle extra.
     */
    private String title;

    /**
     * Passed to ImageLoader with every cover request.
     */
    private String tag;

    /**
     * Screen density read once in the constructor; getView uses it to pick between two cover
     * widths on 1080x1920 screens.
     */
    private float density;

    /**
     * 构造函数
     *
     * @param context
     */
    public MagazineAdapter(Context context, String tag, String baseUrl,
                           Handler handler, String title) {
        this.context = context;
        this.tag = tag;
        this.baseUrl = baseUrl;
        this.handler = handler;
        this.title = title;
        // The preferences object is queried on every canOpen call, so a changed Wi-Fi setting
        // takes effect without rebuilding the adapter.
        preferences = new AppPreferences(context);
        density = PathUtil.getDensity(context);
    }

    /**
     * 全角转换半角
     *
     * @param input
     * @return
     */
    public static String toHalfWidth(String input) {
        // Works on a copy of the characters. U+3000 becomes an ASCII space, and each character
        // strictly between U+FF00 and U+FF5F (U+FF01 to U+FF5E) is shifted down by 65248 (0xFEE0)
        // onto ASCII 0x21 to 0x7E, so full-width 'Ａ' (U+FF21) becomes 'A' (U+0041). Other
        // characters pass through unchanged, and a null input throws.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        return new String(c);
    }

    /*
     * 打开杂志进行阅读
     */
    void openMagazine(BookInfo item) {

        // canOpen fails only when the Wi-Fi-only preference is on and Wi-Fi is not connected; in
        // that case the user sees a warning instead.
        if (canOpen()) {
            try {
                if (item != null) {

                    // The session id is set to "2" before either branch runs, whether the magazine
                    // is downloaded or opened.
                    BaseApplication.setSessionId("2");
                    // When the resource is not ready on the device, a download starts instead of
                    // the reader. For baseUrl "B" and English name "n", the task fetches
                    // "Bn/download/".
                    if (!FileUtil.isResourceReady(item.getNameEn(),
                            item.getPrice(), context)) {
                        downloadTask = new FileDownloadTask(context, item
                                .getPrice(), baseUrl + item.getNameEn()
                                + "/download/", handler);
                        downloadTask.execute();
                    } else {
                        Intent intent = new Intent(context,
                                PayMagazineActivity.class);
                        String jsonStr = ResourceLoader.loadResource(item,
                                context);
                        // If the JSON cannot be loaded, no activity is started and the tap has no
                        // visible effect.
                        if (jsonStr != null) {
                            intent.putExtra("jsonStr", jsonStr);
                            intent.putExtra("magazineDetailModel", item);
                            intent.putExtra("magazineTitle", title);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // Reached only with a null item; openMagazineDirect checks for null first, so
                    // this path does nothing.
                    openMagazineDirect(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NetworkUtils.showWifiWarning(context);
        }
    }

    /**
     * Returns true unless the Wi-Fi preference is on and Wi-Fi is off. For example, with the
     * preference on and the device on mobile data, it returns false.
     */
    private boolean canOpen() {
        boolean canOpenBoolean = true;
        boolean isWifiOpen = preferences.isWifiOpen();

        if (isWifiOpen && !NetworkUtils.isWifiConnected(context)) {
            canOpenBoolean = false;
        }

        return canOpenBoolean;
    }

    /**
     * Repeats the download-or-open steps of openMagazine without the Wi-Fi check.
     */
    private void openMagazineDirect(BookInfo item) {
        if (item != null) {

            BaseApplication.setSessionId("2");
            if (!FileUtil.isResourceReady(item.getNameEn(), item.getPrice(),
                    context)) {
                downloadTask = new FileDownloadTask(context, item.getPrice(),
                        baseUrl + item.getNameEn() + "/download/", handler);
                downloadTask.execute();
            } else {
                Intent intent = new Intent(context, PayMagazineActivity.class);
                String jsonStr = ResourceLoader.loadResource(item, context);
                if (jsonStr != null) {
                    intent.putExtra("jsonStr", jsonStr);
                    intent.putExtra("magazineDetailModel", item);
                    intent.putExtra("magazineTitle", title);
                    context.startActivity(intent);
                }
            }
        }
    }

    /*
     * 更新数据
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // setItems must not pass null, because the size is read here without a check.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MagazineViewHolder holder;
        // Only a freshly inflated row looks up its child views; recycled rows take the holder from
        // the tag.
        if (convertView == null) {
            holder = new MagazineViewHolder();
            convertView = LinearLayout.inflate(context,
                    R.layout.magazine_item_new, null);
            holder.coverView = (ImageView) convertView
                    .findViewById(R.id.magazine_item_new_iv);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.magazine_item_new_item_title);
            holder.noteView = (TextView) convertView
                    .findViewById(R.id.magazine_item_new_item_note);
            holder.wordBgRl = (RelativeLayout) convertView
                    .findViewById(R.id.word_bg_rl);
            holder.magazineInRl = (RelativeLayout) convertView.findViewById(R.id.magazine_in_rl);

            // Asks the note's grandparent view, and through it that view's ancestors, not to
            // intercept touch events. This runs once per inflated row, not on each bind.
            holder.noteView.getParent().getParent().requestDisallowInterceptTouchEvent(true);

            holder.coverBgView = (ImageView) convertView.findViewById(R.id.rl_cover_bg_iv);

            convertView.setTag(holder);

        } else {
            holder = (MagazineViewHolder) convertView.getTag();
        }

        // With an empty list the row is returned as it was, unbound.
        if (items == null || items.size() == 0) {
            return convertView;
        }
        BookInfo item = (BookInfo) items.get(position);

        // A new listener is built on every bind, so a recycled row always opens the item now at
        // its position.
        MagazineClickListener magazineClickListener = new MagazineClickListener(
                this, position, item);

        if (item != null) {

            // The value from getPageCount is used as the cover image URL.
            String url = item.getPageCount();
            //将url的大小进行控制，设定大小，以app所在设备分辨率进行区分
            if (BaseApplication.getResolution().equals(
                    "480x800")) {
                url = url + "?width=120";
            } else if (BaseApplication.getResolution()
                    .equals("720x1280")) {
                url = url + "?width=180";
            } else if (BaseApplication.getResolution().equals("1080x1920")) {
                if (density == 2.5) {
                    url = url + "?width=250";
                } else {
                    url = url + "?width=300";
                }
            }
            ImageLoader
                    .displayImageWithPlaceholder(url, context, holder.coverView,
                            null, tag, 2, null);

            String author = item.getAuthor();
            if (!TextUtils.isEmpty(author)) {
                holder.titleView.setText(author);
            }
            String isbn = item.getIsbn();

            if (!TextUtils.isEmpty(isbn)) {
                // The ISBN value is converted to half-width and indented with three tabs. An empty
                // value clears the note, so a recycled row shows no old text.
                holder.noteView.setText("\t\t\t" + toHalfWidth(isbn));
            } else {
                holder.noteView.setText("");
            }

            // The cover gets the listener only for a non-null item, while both layouts below
            // always get it; the listener itself ignores a null magazine.
            holder.coverView.setOnClickListener(magazineClickListener);
        }
        holder.wordBgRl.setOnClickListener(magazineClickListener);
        holder.magazineInRl.setOnClickListener(magazineClickListener);
        return convertView;
    }

}
