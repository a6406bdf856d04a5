/*
 * Fetches the price detail for one BookInfo in the background, then on the UI thread decides which
 * message the handler receives. doInBackground runs fetchDetail, which asks PriceApi using the
 * helper's session id and copies BookInfo values onto the result. onPostExecute hands it to
 * onDetailLoaded: an index of 1 is stored in MagazineDao and signalled as 100. A publish date of
 * zero sends 104 and starts an order thread. Any other publish date sends 101. A null result
 * retries through the helper's detailRetries counter while the splash page is active. The detail
 * field is shared between both phases.
 */
package com.telterix.richmedia.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.telterix.richmedia.account.PriceApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.purchase.OrderRequestThread;

class MagazineDetailTask extends AsyncTask
{

    	Handler handler;
	BookInfo magazine;
	private String magazineId;
	private String subtitle;
	private String thumbnailUrl;
	private String pdfUrl;
	private String price;
	private String imageUrl;
	
	private String extra;
	
	private PublicationDetail detail;
    final MagazinePurchaseHelper owner;
    /**
     * The BookInfo values are read once here, so later changes to the BookInfo are not seen by the
     * request.
     */
    public MagazineDetailTask(MagazinePurchaseHelper owner, Handler handler,BookInfo magazine ){
    	this.owner = owner;
    	this.handler = handler;
    	this.magazine = magazine;
		this.magazineId= magazine.getNameEn();
		this.subtitle=magazine.getAuthor();
		this.thumbnailUrl=magazine.getPubDate();
		this.pdfUrl= magazine.getNameCn();
		this.price = magazine.getPrice();
		this.imageUrl=magazine.getPageCount();
		
	}
	

    protected PublicationDetail fetchDetail(Object params[])
    {
    	System.out.println("----------------------11-----------------------");
    	PriceApi priceApi= new PriceApi(owner.context,magazineId,owner.userPrefs.getJessionId());
    	// The result is also kept in the detail field, and onDetailLoaded reads it back as
    	// this.detail.
    	detail=priceApi.getPriceList();
		if(detail!=null){
			if(null!=subtitle) detail.setId(subtitle);
			if(null!=thumbnailUrl) detail.setLastUpdate(thumbnailUrl);
			if(null!=pdfUrl) detail.setLastUpdate(pdfUrl);
			if(null!=price) detail.setTag(price);
			if(null!=imageUrl) detail.setStatus(imageUrl);
			if(null!=magazineId) detail.setThumbnail(magazineId);
			if(null!=extra) detail.setVersion(extra);
		}
        return detail;
    }

    protected void onDetailLoaded(PublicationDetail detail)
    {
        if (detail != null) {
			 
				// The parameter and this.detail are the same object, because doInBackground
				// returns the field.
				if (detail.getIndex()== 1) {
					System.out.println("-------------------8-------------------");
					this.detail.setIndex(1);
					MagazineDao.getInstance(owner.context).insert(detail);
					handler.sendEmptyMessage(100);
				} else if(detail.getPublishDate()!=null&&!detail.getPublishDate().isEmpty()&&!detail.getPublishDate().equals("null")){
					// a zero price places the order directly
					if(detail.getPublishDate().equals("0")||detail.getPublishDate().equals("0.0")||detail.getPublishDate().equals("0.00")){
						// Only the exact strings "0", "0.0" and "0.00" count as zero. "0.000" or a
						// padded " 0" falls through to 101.
						Message message = new Message();
						message.what = 104;
						message.obj = this.detail;
						handler.sendMessage(message);
						System.out.println("@@@specialPrice");
						// The order thread gets the same handler, so its results reach the same
						// receiver that just got 104.
						OrderRequestThread orderTask = new OrderRequestThread(null,owner.userPrefs.getJessionId(),"1", magazineId, null,BaseApplication.getSessionId(),DeviceInfo.getModel(),handler);	
						orderTask.start();
					}else{
						handler.sendEmptyMessage(101);
					}
				}else{
					// A null or empty publish date, or the literal text "null", is treated like a
					// nonzero price.
					handler.sendEmptyMessage(101);
				}
			 
		}else{
		System.out.println("----------------------12-----------------------");
			 if(ImageLoader.activePages.containsKey("SplashActivity")){
	    		  // Trace: failures one to six raise detailRetries to 6 and each schedule a retry.
	    		  // The seventh resets it and sends 105 with no further retry. Outside the splash
	    		  // page, a null result does nothing.
	    		  if(owner.detailRetries > 5){
	    			  owner.detailRetries = 0;
	    			  handler.sendEmptyMessage(105);
	    		  }else{
	    			  owner.detailRetries++;
	    			  System.out.println("----------------------13-----------------------");
	    			   // This local Handler shadows the field. It is created in onPostExecute,
	    			   // which runs on the main thread, so it posts to the main looper.
	    			   Handler handler = new Handler();
	    			   handler.postDelayed(new RetryPriceRequestRunnable(this), 1000);
	    		  }
	    	  }
		}

      }

    protected Object doInBackground(Object params[])
    {
        return fetchDetail(params);
    }

    protected void onPostExecute(Object obj)
    {
        onDetailLoaded((PublicationDetail)obj);
    }
	
}
