/*
 * Edits one Item and returns it to the caller. The Item arrives as a serializable extra, and its
 * title, position, point, font size, rotation and ARGB colour fields fill the form. On Set, the
 * form values are written back into that same Item object, which is returned with RESULT_OK. On
 * Cancel, RESULT_CANCELED is returned with no data. The item field is shared by onCreate and
 * onClick: it is filled in onCreate and read again in onClick.
 */
package mbk.yap.pclocks4a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class SettingParamActivity extends Activity implements View.OnClickListener {
    private Item item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit);
        
        // A blank Item is used only when the intent carries no extras at all.
        item = new Item();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	item = (Item) extras.getSerializable("mbk.yap.pclocks4a.item");
        }
        EditText edit_Title = (EditText)findViewById(R.id.edit_Title);
        edit_Title.setText(item.getTitle());
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.position_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner selectSpinner = (Spinner)findViewById(R.id.edit_Position);
        selectSpinner.setAdapter(adapter);
        // The position value is used directly as the spinner index, so it must match the order of
        // position_array. For example, a value of 2 selects the third entry.
        selectSpinner.setSelection(item.getPosition());
        
        EditText edit_PointX = (EditText)findViewById(R.id.edit_PointX);
        edit_PointX.setText(String.valueOf(item.getPointX()));
        EditText edit_PointY = (EditText)findViewById(R.id.edit_PointY);
        edit_PointY.setText(String.valueOf(item.getPointY()));
        EditText edit_FontSize = (EditText)findViewById(R.id.edit_FontSize);
        edit_FontSize.setText(String.valueOf(item.getFontSize()));
        EditText edit_FontRotate = (EditText)findViewById(R.id.edit_FontRotate);
        edit_FontRotate.setText(String.valueOf(item.getFontRotate()));
        
        EditText edit_FontColorA = (EditText)findViewById(R.id.edit_FontColorA);
        edit_FontColorA.setText(String.valueOf(item.getFontColorA()));
        EditText edit_FontColorR = (EditText)findViewById(R.id.edit_FontColorR);
        edit_FontColorR.setText(String.valueOf(item.getFontColorR()));
        EditText edit_FontColorG = (EditText)findViewById(R.id.edit_FontColorG);
        edit_FontColorG.setText(String.valueOf(item.getFontColorG()));
        EditText edit_FontColorB = (EditText)findViewById(R.id.edit_FontColorB);
        edit_FontColorB.setText(String.valueOf(item.getFontColorB()));
        
        Button save_bnt  = (Button)findViewById(R.id.EditSet);
        save_bnt.setOnClickListener(this);
        Button cancel_bnt  = (Button)findViewById(R.id.EditCancel);
        cancel_bnt.setOnClickListener(this);
    }
    
    protected void onDestroy() {
        super.onDestroy();
    }

	public void onClick(View v) {
		int view_id = v.getId();
		if (view_id == R.id.EditSet) {
		    Intent intent = new Intent();
		    // This is the same object as item, not a copy, so the edits change the field itself
		    // before it is sent back.
		    Item item_result = item;
		    
	        EditText edit_Title = (EditText)findViewById(R.id.edit_Title);
	        item_result.setTitle(edit_Title.getText().toString());
	        
	        Spinner selectSpinner = (Spinner)findViewById(R.id.edit_Position);
	        item_result.setPosition(selectSpinner.getSelectedItemPosition());
	        
	        EditText edit_PointX = (EditText)findViewById(R.id.edit_PointX);
	        // A field that fails to parse, whether empty, non-numeric or beyond int range, keeps
	        // the Item's previous value. For example, typing "12a" leaves the old PointX in place.
	        try {
	            item_result.setPointX(Integer.parseInt(edit_PointX.getText().toString()));
	        } catch (Exception e) {
	        }
	        EditText edit_PointY = (EditText)findViewById(R.id.edit_PointY);
	        try {
	        item_result.setPointY(Integer.parseInt(edit_PointY.getText().toString()));
	        } catch (Exception e) {
	        }
	        EditText edit_FontSize = (EditText)findViewById(R.id.edit_FontSize);
	        try {
	            item_result.setFontSize(Integer.parseInt(edit_FontSize.getText().toString()));
	        } catch (Exception e) {
	        }
	        EditText edit_FontRotate = (EditText)findViewById(R.id.edit_FontRotate);
	        try {
	            item_result.setFontRotate(Integer.parseInt(edit_FontRotate.getText().toString()));
	        } catch (Exception e) {
	        }
	        
	        EditText edit_FontColorA = (EditText)findViewById(R.id.edit_FontColorA);
	        try {
	            // The colour channels are stored exactly as parsed, with no range check here. A
	            // typed 300 is kept as 300.
	            item_result.setFontColorA(Integer.parseInt(edit_FontColorA.getText().toString()));
	        } catch (Exception e) {
	        }
	        EditText edit_FontColorR = (EditText)findViewById(R.id.edit_FontColorR);
	        try {
	            item_result.setFontColorR(Integer.parseInt(edit_FontColorR.getText().toString()));
	        } catch (Exception e) {
	        }
	        EditText edit_FontColorG = (EditText)findViewById(R.id.edit_FontColorG);
	        try {
	            item_result.setFontColorG(Integer.parseInt(edit_FontColorG.getText().toString()));
	        } catch (Exception e) {
	        }
	        EditText edit_FontColorB = (EditText)findViewById(R.id.edit_FontColorB);
	        try {
	            item_result.setFontColorB(Integer.parseInt(edit_FontColorB.getText().toString()));
	        } catch (Exception e) {
	        }
		    // The Item is put in the result as a Serializable, so the caller receives it through
		    // the same extra key the screen was opened with.
		    intent.putExtra("mbk.yap.pclocks4a.item", item_result);
		    setResult(Activity.RESULT_OK, intent);

	        //自分自身を終了
	        finish();
	    } else if (view_id == R.id.EditCancel) {
		    // The caller gets no Item back on cancel, so it must check the result code before
		    // reading any data.
		    setResult(Activity.RESULT_CANCELED, null);
	        //自分自身を終了
	        finish();
		}
	}

}
