/*
 * Screen that shows a zip URL passed in by Intent, lets the user edit it, and on the download
 * button hands the field's current text and the shared Common helper to a FileAlertDialog.
 */
package mbk.yap.pclocks4a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DownloadActivity extends Activity implements View.OnClickListener{
	private Common cmn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		
		Intent intent = getIntent();
		// The extra may be absent, in which case this is null and the field starts empty.
		String zip_url = intent.getStringExtra("mbk.yap.pclocks4a.url");

		EditText edit_url = (EditText) findViewById(R.id.edit_url);
		edit_url.setText(zip_url);
		
		Button dl_bnt = (Button) findViewById(R.id.BtnDownload);
		dl_bnt.setOnClickListener(this);
		
		cmn = new Common();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onClick(View v) {
		if( v.getId() == R.id.BtnDownload ) {
			// The field is read again at click time so edits made after onCreate are used.
			EditText edit_url = (EditText) findViewById(R.id.edit_url);
			FileAlertDialog fad = new FileAlertDialog(this, cmn);
			fad.show(edit_url.getText().toString(), "ファイル確認");
		}
	}
}
