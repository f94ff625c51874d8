/*
 * Drives the settings screen, which has two parts. The first is a list of local XML setting files,
 * filled by SettingListTask. The second is a spinner for downloads, whose entries come from a
 * remote list that parseXml reads into mItems. Picking a download entry starts DownloadActivity
 * for a result. When that activity returns RESULT_OK the file list is rebuilt with a new adapter
 * and task. The spinner is then reset to its placeholder entry.
 */
package mbk.yap.pclocks4a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingActivity extends Activity implements AdapterView.OnItemSelectedListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	    //Viewの設定
	    setContentView(R.layout.setting);

		// The adapter starts empty, and SettingListTask fills it and attaches it to the list when
		// its background work ends.
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);

		ListView listView = (ListView)findViewById(R.id.xml_list);
		
		//AsyncTaskの設定
		SettingListTask task = new SettingListTask(this, adapter, listView);
		task.execute(); 
		
		// This fetches and parses the remote download list synchronously inside onCreate, before
		// the spinner is built.
		setDropDownList();
		Spinner download_spinner = (Spinner)findViewById(R.id.spinner1);
		// The listener is attached after the adapter, so the spinner's own initial selection of
		// entry 0 reaches onItemSelected and is ignored there.
		download_spinner.setOnItemSelectedListener(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String zip_url = "";
		// The spinner entries map as follows: 0 is the placeholder, 1 is the manual download entry
		// with an empty URL, and 2 onward are mItems[position - 2]. For example, position 3 takes
		// the URL of mItems.get(1).
		if (position < 1) {
			return;
		} else if (position != 1){
			zip_url = mItems.get(position - 2).getUrl().toString();
		}
		
	    Intent intent = new Intent();
	    intent.setClassName("mbk.yap.pclocks4a","mbk.yap.pclocks4a.DownloadActivity");
	    intent.putExtra("mbk.yap.pclocks4a.url", zip_url);
	    // Common.REQUEST_CODE picks this return out in onActivityResult.
	    startActivityForResult(intent, Common.REQUEST_CODE);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		switch(requestCode){ 
			case Common.REQUEST_CODE: 
				if (resultCode == Activity.RESULT_OK) {
					// A new adapter is used so the reloaded list shows the current files, not the
					// old entries plus new ones.
					ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
			
					ListView listView = (ListView)findViewById(R.id.xml_list);
					
					//AsyncTaskの設定
					SettingListTask task = new SettingListTask(this, adapter, listView);
					task.execute(); 
				}

				// This reset runs for every result, not only RESULT_OK. Going back to the
				// placeholder lets the same download entry be picked again, since reselecting the
				// current entry does not call onItemSelected.
				Spinner spinner = (Spinner)findViewById(R.id.spinner1);
				spinner.setSelection(0);
				break; 
			default: 
				break; 
			} 
		}

	public void onNothingSelected(AdapterView<?> arg0) {
	}
	private void setDropDownList() {
		ArrayList<String> item = new ArrayList<String>();
		//アイテム追加
		item.add(getString(R.string.other_download));
		item.add(getString(R.string.download_url));
		// An empty string selects the built-in list URL. If the request fails or is not 200,
		// mItems stays null and the spinner shows only the two fixed entries.
		downloadFileList("");
		if (mItems != null && mItems.size() > 0) {
			for (int idx = 0; mItems.size() > idx; idx++) {
				item.add(mItems.get(idx).getTitle().toString());
			}
		}
		//アダプター
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, item);

		//レイアウトを指定
		adapter.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);

		//アダプターを設定
		Spinner spinner = (Spinner)findViewById(R.id.spinner1);
		spinner.setAdapter(adapter);
		
	}
	
	 private ArrayList<DlFileList> mItems = null;
	 
	 private void downloadFileList(String url) {
		 String host = "www.pclocks.example";
		 if (url.equals("")) {
			 url = "http://www.pclocks.example/yap/pclocks/dlfl.xml";
		 }
		 DefaultHttpClient httpClient = new DefaultHttpClient();
		 try {
			 HttpGet get = new HttpGet(url);
			 // The request always goes to the fixed host on port 80, with the path taken from url.
			 HttpResponse response = httpClient.execute(new HttpHost(host, 80), get);
			 if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				 InputStream is = response.getEntity().getContent();
				 parseXml(is);
				 is.close();
			 }
		 }catch(Exception e) {
			 e.printStackTrace();
		 }
		 // This runs after both success and a caught exception, so the client's connections are
		 // released either way.
		 httpClient.getConnectionManager().shutdown();
	 }

	 private void parseXml(InputStream is) throws IOException, XmlPullParserException{
		 // Tags are ignored until a perfumeclocks start tag is seen. All tag names are compared
		 // case-insensitively.
		 boolean pclocks = false;
		 DlFileList cur = null;
		 XmlPullParser parser = Xml.newPullParser();
		 //インスタンス生成
		 mItems = new ArrayList<DlFileList>();
		 try {
			 parser.setInput(is, null);
			 int eventType = parser.getEventType();
			 while (eventType != XmlPullParser.END_DOCUMENT) {
				 switch (eventType) {
				 case XmlPullParser.START_TAG:
					 String tag = parser.getName();
					 if (pclocks == true) {
						 if (tag.toLowerCase().equals("item")) {
							 //アイテムのオブジェクト作成
							 cur = new DlFileList();
						 } else if (tag.toLowerCase().equals("title")) {
							 // A title or url tag that comes before any item start tag finds cur
							 // null. The exception ends the loop through the catch below.
							 cur.setTitle(parser.nextText());
						 } else if (tag.toLowerCase().equals("url")) {
							 cur.setUrl(parser.nextText());
						 }
					 } else {
						 if (tag.toLowerCase().equals("perfumeclocks")) {
							 pclocks = true;
						 }
					 }
					 break;
				 case XmlPullParser.END_TAG:
					 if (pclocks == true && parser.getName().toLowerCase().equals("item")) {
						 //アイテムを追加
						 mItems.add(cur);
					 }
					 break;
				 }
				 eventType = parser.next();
			 }
		 }catch (Exception e) {
		 }
	 }
};
