/*
 * Lists a publication's table of contents, read from a JSON file whose path comes in the intent,
 * and returns the chosen entry's index to the caller as an activity result. loadCatalogue turns
 * each catalog entry into an item whose image URL is the serverPic prefix joined with the entry's
 * image path. It then hands the items, the free range and the purchase state to the adapter. Once
 * the publication is purchased any position is accepted; otherwise only positions from beginNum to
 * endNum are. Time on screen is added to the application's running total.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.util.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalogue extends Activity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private JSONObject catalogueJson;
    private ArrayList items;
    private BaseApplication baseApplication;
    private String text;
    private int endNum;
    private int beginNum;
    
    private void loadCatalogue(){
    	items = new ArrayList();
        listView = (ListView) findViewById(R.id.catelogue_list);
        String jsonFile = getIntent().getStringExtra("json");
        text = getIntent().getStringExtra("text");
        endNum = getIntent().getIntExtra("endNum", 0);
        beginNum = getIntent().getIntExtra("beginNum", 0);
        // Null file content skips parsing and leaves the list empty. A JSONException stops adding
        // items but keeps those already added.
        String s = FileUtil.readText(jsonFile);
        if(s != null){
        	try {
        		catalogueJson = new JSONObject(s);

        		JSONArray catalogueArray = catalogueJson.optJSONArray("catalog");
        		String prefix = catalogueJson.optString("serverPic");
        		for(int i = 0; i < catalogueArray.length(); i++){
        			String itemName = catalogueArray.optJSONObject(i).optString("text").trim();
        			String imageUrl = catalogueArray.optJSONObject(i).optString("image").trim();
        			items.add(new CatalogueItem(itemName, prefix + "/" + imageUrl));
        		}
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        }

        
        boolean isPaid = false;
        // Purchase state comes only from the text extra matching the fixed purchased marker; any
        // other text means the free range applies.
        if(text.equals("已购买")){
        	isPaid = true;
        }else{
        	isPaid = false;
        }
        final CatalogueAdapter adapter = new CatalogueAdapter(this, items, beginNum, endNum, isPaid);
        listView.setAdapter(adapter); 

        adapter.notifyDataSetChanged();
    }
    
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalogue);
        baseApplication = (BaseApplication) getApplication();
        listView = (ListView) findViewById(R.id.catelogue_list);
        listView.setOnItemClickListener(this);
        loadCatalogue();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	//已经购买了杂志
		if (text != null && text.equals("已购买")) {
			Intent i = new Intent();
	    	i.putExtra("item",(int) position);
	    	this.setResult(RESULT_OK, i);  
			finish();
		}else if(position <= endNum && position>=beginNum){
			//没有购买的杂志，只允许在规定范围内的跳转
			Intent i = new Intent();
	    	i.putExtra("item",(int) position);
	    	this.setResult(RESULT_OK, i);  
			finish();	
		}else{
			Toast.makeText(this, "免费阅读完毕，请购买杂志", Toast.LENGTH_SHORT).show();
		}
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Adds the milliseconds since the last onResume to the stored total kept by the
        // application.
        long currentEndTime = System.currentTimeMillis() - baseApplication.getStartTime();
        baseApplication.setEndTime(currentEndTime+ baseApplication.getEndTime());
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseApplication.setStartTime(System.currentTimeMillis());
    }
}
