/*
 * Walks the articles and screens of a book's JSON on its own thread, choosing for each screen type
 * which keys to read and which server URL to use. start() launches run(), and setTarget can make
 * run() fetch one article out of order before it resumes. Each downloadXxx method returns true
 * after starting a download, so run() stays on that screen, and false to move on. downloadPicture
 * asks the server for a size fitted to a box, and downloadFile saves the body and may add scaled
 * copies. If book is still null when run() reads it, the exception is caught and articleIndex
 * advances, so call setBook and setCacheDir before start().
 */
package com.dranotor.page;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.dranotor.readerview.ReaderView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background worker that fetches the images named in the book JSON into cacheDir. Each pass of
 * run() starts at most one download and then sleeps 50 ms. A file that exists under its local path
 * counts as done, and so does one that the server does not have (missing).
 */
public class ResourceDownloader implements Runnable
{
	/**
	 * Cleared by stop(); run() checks it once per pass, so the thread ends after the current pass
	 * and its sleep.
	 */
	boolean running = false;
	/**
	 * Article index from setTarget; run() compares it with lastTarget to notice a change.
	 */
	int target;
	JSONObject book;
	float viewHeight;
	float viewWidth;
	String cacheDir;
	String serverPicUrl;
	String serverVideoUrl;
	/**
	 * Created only once; after run() returns the field stays set, so a later start() only sets
	 * running and starts no new thread.
	 */
	Thread worker;
	/**
	 * Starts at 0, which equals rewindPhase, so the first passes walk article lastTarget (0)
	 * through reverseScreenIndex before the forward walk begins.
	 */
	int phase; //正向or逆向下载，由当前阅读下载数决定，逆向只下载当前文章一篇，下载完后再恢复成正向。
	final int forwardPhase = 1;	
	final int rewindPhase = 0;
	/**
	 * Position of the forward walk; it only moves ahead, and reaching the article count ends
	 * run().
	 */
	int articleIndex = 0;
	int screenIndex = 0;
	int lastTarget = 0;
	/**
	 * Screen position within article lastTarget during rewind; reset to 0 each time a jump starts
	 * a rewind.
	 */
	int reverseScreenIndex = 0;
	/**
	 * Holds File.getPath() of local files the server reported absent; it lives only in memory, so
	 * a new instance asks for them again.
	 */
	HashSet<String> missing = new HashSet<String>();
	
	public void start()
	{
		running = true;
		
		if(worker == null)
		{
			worker = new Thread(this);
			worker.start();
		}	
	}
	
	public void setViewSize(float newViewWidth, float newViewHeight) 
	{
		this.viewHeight = newViewHeight;
		this.viewWidth = newViewWidth;
	}
	
	public void setTarget(int newTarget) 
	{
		target = newTarget;
	}
	
	public void setCacheDir(String dir)
	{
		cacheDir = dir;
	}
	
	/**
	 * Writes to localFile + "_down" and renames only after the whole body is read, so the
	 * existence checks never see a half-written file. Does nothing when localFile resolves outside
	 * cacheDir. A file that the server answers not found (404, 410) goes into missing and is not
	 * asked for again.
	 */
	void downloadFile(String fileType, String fileURL, String localFile) 
	{
		InputStream is = null;
		String tmpFile = localFile + "_down";
		
	    OutputStream os = null;
        try { 
        	// Checked before any connection is opened, so a name whose ../ escapes cacheDir costs
        	// no request.
        	if (!isInCacheDir(localFile))
        		return;
        	
        	URL url = new URL(fileURL);
            URLConnection connection = url.openConnection();
            connection.connect();
             
            is = new BufferedInputStream(url.openStream());
            os = new FileOutputStream(tmpFile);
            byte data[] = new byte[1024];
            
            long total = 0;
            int count = 0;
            
            
            //保存到文件中
            while ((count = is.read(data)) != -1) {
                total += count;
                os.write(data, 0, count);
            }
            
            os.flush();
            os.close();
            is.close();
            
            // After the rename, localFile is decoded as a bitmap to test that the body is an
            // image.
            new File(tmpFile).renameTo(new File(localFile));

            Bitmap bm = BitmapFactory.decodeFile(localFile);
            
            // A body that does not decode is deleted instead of being added to missing, so the
            // screen stays unfetched and run() asks for it again on later passes.
            if (bm == null) {
            	File file = new File(localFile);
            	if(file.exists())
                	file.delete();
            	
            	return;
            }
            
            // Rewrites localFile itself as a PNG scaled by screenWidth / baseWidth; e.g. a ratio
            // of 1.5 turns 400 x 300 into 600 x 450. It then writes a half-size copy named with an
            // f_ prefix beside it.
            if(fileType.equals("video")) {
	            /*生成bitmap*/
	            float scale = ReaderView.screenWidth / ReaderView.baseWidth;
	            Bitmap scaled = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*scale), (int)(bm.getHeight()*scale), true);
	            
	            File file = new File(localFile);
	            FileOutputStream fos = new FileOutputStream(file);
	            scaled.compress(CompressFormat.PNG, 100, fos);
	            fos.flush();
	            fos.close();
	            
	            Bitmap half = Bitmap.createScaledBitmap(scaled, (int)(scaled.getWidth()/2.0), (int)(scaled.getHeight()/2.0), true);
	            scaled.recycle();
	            
	            File thumbFile = new File(file.getParent() + "/f_" + file.getName());
	            FileOutputStream thumbOut = new FileOutputStream(thumbFile);
	            half.compress(CompressFormat.PNG, 100, thumbOut);
	            thumbOut.flush();
	            thumbOut.close();
	            half.recycle();
            } else if(fileType.equals("waterfall")) {
            	// waterfall images are kept as downloaded
            } else if (fileType.equals("pic")) {
            	Bitmap half = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()/2.0), (int)(bm.getHeight()/2.0), true);
            	
            	File file = new File(localFile);
            	File thumbFile = new File(file.getParent() + "/f_" + file.getName());
            	FileOutputStream thumbOut = new FileOutputStream(thumbFile);
            	half.compress(CompressFormat.JPEG, 100, thumbOut);
	            thumbOut.flush();
	            thumbOut.close();
	            half.recycle();
            }            
            
            bm.recycle();
            
          } catch (Exception e) {
			// An exception after the rename, such as a failed compress, leaves localFile in place,
			// so it counts as fetched; only the temporary file is removed here.
			if (e instanceof FileNotFoundException)
				missing.add(new File(localFile).getPath());
			try {
				if (is != null)
					is.close();

				if (os != null)
					os.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			File file = new File(tmpFile);
			if(file.exists())
				file.delete();
		}
	}
	
	/**
	 * Compares canonical paths, which resolve .. and symbolic links; the trailing separator stops
	 * a sibling such as /data/cache2 from matching the base /data/cache. The IOException it may
	 * throw is handled by downloadFile's catch like any other failure.
	 */
	private boolean isInCacheDir(String localFile) throws IOException
	{
		String base = new File(cacheDir + "/").getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return new File(localFile).getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Fits size into screenSize by the smaller of the two scale factors, keeping the aspect ratio,
	 * and asks the server for that size in the query. Example: 1000 x 500 into 500 x 10000 gives
	 * scaleW 0.5 and scaleH 20, so the query is width=500&height=250. Callers pass a height of
	 * 10000, so width decides unless the image is very tall.
	 */
	void downloadPicture(String fileType, String prefix, String fileName, String localFile, PointF size, PointF screenSize) 
	{
		//根据屏幕大小计算图片缩放比例
		float scaleW = screenSize.x / size.x;
		float scaleH = screenSize.y / size.y;
		
		int w, h;
		
		String url = prefix + "/" + fileName + "?";
		
		// Each branch puts the deciding dimension first in the query; the int casts can make the
		// other side up to a pixel short.
		if(scaleW >= scaleH) {
			w = (int)(size.x * scaleH);
			h = (int)(size.y * scaleH);
			
			url += "height=" + h + "&width=" + w;
		} else {
			w = (int)(size.x * scaleW);
			h = (int)(size.y * scaleW);
			
			url += "width=" + w + "&height=" + h;
		}
		downloadFile(fileType, url, localFile);
	}
	
	/**
	 * On a JSONException the book is still stored, but the server URLs keep their earlier values,
	 * null at first, so URLs built from them start with the text null.
	 */
	public void setBook(JSONObject book) 
	{
		this.book = book;
		try {
			serverPicUrl = book.getString("serverPic");
			serverVideoUrl = book.getString("serverVideo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** A file counts as done when it is there or the server does not have it. */
	boolean fetched(File file)
	{
		return file.exists() || missing.contains(file.getPath());
	}

	/**
	 * Checks keys image1 to image{c} in order. Like the other downloadXxx methods, it returns true
	 * as soon as it has started one download, and false only when every file already exists or is
	 * missing. run() moves to the next screen only on false, so a failed download is retried on the
	 * next pass.
	 */
	boolean downloadTempletImages(JSONObject current, int c) throws JSONException
	{
		for (int i = 1; i < c+1; i++)	{
			String image = current.getString("image" + i).trim();
			String localPath = cacheDir + "/" + image + "x";
			File file = new File(localPath);
			if (!fetched(file)) {
				int w = current.getInt("image" + i + "W");
				int h = current.getInt("image" + i + "H");
				
				// A count of 3 is fitted to ThreeImagePage's box, and any other count to
				// TwoImagePage's.
				if(c == 3)
					downloadPicture("pic", serverPicUrl, image, localPath, new PointF(w, h), ThreeImagePage.imageSize());
				else
					downloadPicture("pic", serverPicUrl, image, localPath, new PointF(w, h), TwoImagePage.imageSize());
				return true;
			} else {
				continue;
			}
		}
		return false;
	}
	
    public void stop()
    {
    	running = false;
    }
	
	/**
	 * Fetches the single image of templetOne, templetTwo and templetThree screens, fitted to
	 * TempletOneScreen.getImageSize().
	 */
	boolean downloadImageScreen(JSONObject current) throws JSONException 
	{	
		String image = current.getString("image").trim();
		String localPath = cacheDir + "/" + image + "x";
		
		File file = new File(localPath);
		if (!fetched(file)) {
			int w = current.getInt("imageW");
			int h = current.getInt("imageH");
			
			downloadPicture("pic", serverPicUrl, image, localPath, new PointF(w, h), TempletOneScreen.getImageSize());
			return true;
		}
		return false;
	}

	/**
	 * The background comes first and returns true, so subscreens are not looked at until it is
	 * fetched; after that, subscreens and their image cakes follow in array order, one download
	 * per call. Subscreens of other types are passed over.
	 */
	boolean downloadLayerScreen(JSONObject current) throws JSONException 
	{				
		String bgImage = current.getString("bgImage").trim();
		String localPath = cacheDir + "/" + bgImage + "x";
		
		File file = new File(localPath);
		if (!fetched(file)) {
			int w = current.getInt("bgImageW");
			int h = current.getInt("bgImageH");
			
			downloadPicture("pic", serverPicUrl, bgImage, localPath, new PointF(w, h), new PointF(ReaderView.screenWidth, 10000));
			return true;
		}
		
		JSONArray subScreens = current.getJSONArray("subScreens");
		for (int k = 0; k < subScreens.length(); k++) {
			JSONObject subScreen = subScreens.getJSONObject(k);
			String subType = subScreen.getString("type");
			if (subType.equals("imageSubScreen")) {
				String subImage = subScreen.getString("image").trim();
				
				int subImageW = subScreen.getInt("imageW");
				int subImageH = subScreen.getInt("imageH");
				
				String subPath = cacheDir + "/" + subImage + "x";
				
				file = new File(subPath);
				if (!fetched(file)) {
					// png subscreen images go through the video path, which rescales them and adds
					// a PNG f_ copy; others use the pic path.
					if(subScreen.getString("imageType").equals("png"))
						downloadPicture("video", serverVideoUrl, subImage, subPath, new PointF(subImageW, subImageH), new PointF(ReaderView.screenWidth, 10000));
					else
						downloadPicture("pic", serverPicUrl, subImage, subPath, new PointF(subImageW, subImageH), new PointF(ReaderView.screenWidth, 10000));
					return true;
				}
			} else if (subType.equals("imageTextSubScreen")) {
				JSONArray cakes = subScreen.getJSONArray("cakes");
				for (int l = 0; l < cakes.length(); l++) {
					JSONObject cake = cakes.getJSONObject(l);
					String type = cake.getString("type");
					if (type.equals("imageCake")) {
						String image = cake.getString("image").trim();
						String cakePath = cacheDir + "/" + image + "x";
						file = new File(cakePath);
						if (!fetched(file)) {
							// Cake images are requested by plain URL with no size query.
							downloadFile("video", serverVideoUrl + "/" + image, cakePath);
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The background is fetched only when bgType is image; image cakes then follow in array order,
	 * as in downloadLayerScreen.
	 */
	boolean downloadCakeScreen(JSONObject current) throws JSONException 
	{
		String bgType = current.getString("bgType");
		if (bgType.equals("image")) {
			String image = current.getString("image").trim();
			String localPath = cacheDir + "/" + image + "x";
			File file = new File(localPath);
			if (!fetched(file)) {
				int w = current.getInt("imageW");
				int h = current.getInt("imageH");
				
				downloadPicture("pic", serverPicUrl, image, localPath, new PointF(w, h), new PointF(ReaderView.screenWidth, 10000));
				return true;
			}
		}

		JSONArray cakes = current.getJSONArray("cakes");
		for (int k = 0; k < cakes.length(); k++) {
			JSONObject cake = cakes.getJSONObject(k);
			String type = cake.getString("type");
			if (type.equals("imageCake")) {
				String image = cake.getString("image").trim();
				String localPath = cacheDir + "/" + image + "x";
				File file = new File(localPath);
				if (!fetched(file)) {
					downloadFile("video", serverVideoUrl + "/" + image, localPath);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Only the background image is fetched for this screen type.
	 */
	boolean downloadHotRectScreen(JSONObject current) throws JSONException
	{
		String bgImage = current.getString("bgImage").trim();
		String localPath = cacheDir + "/" + bgImage + "x";
		File file = new File(localPath);
		
		if (!fetched(file)) {
			int bgImageW = current.getInt("bgImageW");
			int bgImageH = current.getInt("bgImageH");
			
			downloadPicture("pic", serverPicUrl, bgImage, localPath, new PointF(bgImageW, bgImageH), new PointF(ReaderView.screenWidth, 10000));
			return true;
		}
		
		return false;
	}

	/**
	 * Only components of type image are fetched, at full size with no size query, and they are
	 * kept as downloaded.
	 */
	boolean downloadWaterfallScreen(JSONObject current) throws JSONException
	{
		JSONArray components = current.getJSONArray("components");
		for(int k = 0; k < components.length(); k++) {
			JSONObject component = components.getJSONObject(k);
			String type = component.getString("type");
			if(type.equals("image")) {
				String image = component.getString("image").trim();
				String localPath = cacheDir + "/" + image + "x";
				File file = new File(localPath);
				
				if(!fetched(file)) {
					downloadFile("waterfall", serverVideoUrl + "/" + image, localPath);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Local names here carry no x suffix. The scaled image must be fetched before any cut image,
	 * and cut images then follow in array order; a body that does not decode as a bitmap is still
	 * deleted by downloadFile.
	 */
	boolean downloadLongImageScreen(JSONObject current) throws JSONException
	{
		String scaleImage = current.getString("scaleImage").trim();
		String scalePath = cacheDir + "/" + scaleImage;
    	File file = new File(scalePath);
    	
    	if(fetched(file)) {
			JSONArray cutImages = current.getJSONArray("cutImages");
			for(int k = 0; k < cutImages.length(); k++) {
				JSONObject cutImage = cutImages.getJSONObject(k);
				String image = cutImage.getString("cutImage").trim();
				String localPath = cacheDir + "/" + image;
				file = new File(localPath);
				
				if(!fetched(file)) {
					downloadFile("none", serverVideoUrl + "/" + image, localPath);
					return true;
				}
			}
    	} else {
    		downloadFile("none", serverVideoUrl + "/" + scaleImage, scalePath);
    		return true;
    	}
		
		return false;
	}
	
	@Override
	public void run() {
		while (running) {
			// A changed target is acted on once. A jump beyond articleIndex switches to rewind,
			// while a target at or before it keeps or restores the forward walk, which also
			// cancels an unfinished rewind. Example: with articleIndex 2, target 5 fetches all of
			// article 5 and then resumes forward at article 2, while target 1 changes nothing.
			if (target != lastTarget) {
				lastTarget = target;
				if (lastTarget <= articleIndex) { 
					phase = forwardPhase;
				} else { //跳跃阅读，只下载当前一篇
					phase = rewindPhase; //逆向模式
					reverseScreenIndex = 0;
				}
			}
			
			if (phase == forwardPhase) {
				JSONArray screens = null;
				try {				
					JSONArray articles = book.getJSONArray("articles");
					if (articleIndex == articles.length()) {//已经下载完毕
						return;
					}
					
					JSONObject current;
					screens = articles.getJSONObject(articleIndex).getJSONArray("screens");
					current = screens.getJSONObject(screenIndex);
	
					boolean download = false;
					// An unknown type leaves download false, so the screen is passed over.
					String type = current.getString("type");
					if (type.equals("layerScreen")) {
						download = downloadLayerScreen(current);
					} else if (type.equals("templetOne") || type.equals("templetTwo") ||
								type.equals("templetThree")) {
						download = downloadImageScreen(current);
					} else if (type.equals("templetFour")) {
						download = downloadTempletImages(current, 3);
					} else if (type.equals("templetFive")) {
						download = downloadTempletImages(current, 2);
					} else if (type.equals("hotRectScreen")) {
						download = downloadHotRectScreen(current);
					} else if(type.equals("longImageScreen")) {
						download = downloadLongImageScreen(current);
					} else if(type.equals("cakeScreen")) {
						download = downloadCakeScreen(current);
					} else if(type.equals("waterfallScreen")) {
						download = downloadWaterfallScreen(current);					
					}
					
					if (download == false) {
						screenIndex++;					
						// E.g. with 3 screens, screenIndex 2 moves to 3, which wraps to 0 and
						// moves on to the next article.
						if (screenIndex == screens.length()) {
							++articleIndex;//这样在下次循环就会跳转去下载下篇文章
							screenIndex = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A screen that cannot be read is passed over, and so is an article whose
					// screens cannot be read or that has none.
					if (screens == null || ++screenIndex >= screens.length()) {
						++articleIndex;
						screenIndex = 0;
					}
				}
			} else if (phase == rewindPhase) {
				JSONArray screens = null;
				try {
					//只下载当前阅读的文章
					JSONArray articles = book.getJSONArray("articles");
					// Rewind reads article lastTarget directly; an index past the last article
					// throws, and the catch returns to the forward phase.
					screens = articles.getJSONObject(lastTarget).getJSONArray("screens");
					
					JSONObject current = screens.getJSONObject(reverseScreenIndex);
					boolean download = false;
					String type = current.getString("type");
					
					if (type.equals("layerScreen")) {
						download = downloadLayerScreen(current);
					} else if (type.equals("templetOne") || type.equals("templetTwo") ||
								type.equals("templetThree")) {
						download = downloadImageScreen(current);
					} else if (type.equals("templetFour")) {
						download = downloadTempletImages(current, 3);
					} else if (type.equals("templetFive")) {
						download = downloadTempletImages(current, 2);
					} else if (type.equals("hotRectScreen")) {
						download = downloadHotRectScreen(current);
					} else if (type.equals("longImageScreen")) {
						download = downloadLongImageScreen(current);
					} else if (type.equals("cakeScreen")) {
						download = downloadCakeScreen(current);
					} else if (type.equals("waterfallScreen")) {
						download = downloadWaterfallScreen(current);	
					}
							
					if (download == false) {
							reverseScreenIndex++;					
						if (reverseScreenIndex == screens.length()) {
							// articleIndex is not touched, so the forward walk later checks this
							// article's screens again and finds them fetched.
							phase = forwardPhase; //本篇也下载完毕，则恢复正常
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The same skipping rule as the forward catch, applied to reverseScreenIndex;
					// a jump whose article cannot be read ends the rewind at once.
					if (screens == null || ++reverseScreenIndex >= screens.length())
						phase = forwardPhase;
				}
			}	
			
			//暂停
			try {
				// The sleep also follows passes that started nothing, so each fetched screen costs
				// 50 ms; e.g. walking 200 fetched screens takes about 10 s.
				Thread.sleep(50);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
