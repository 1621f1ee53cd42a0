/*
 * Lets the user pick which parts of an article to share, and sends them as plain text through the
 * system share chooser. show inflates the layout, bindDialog finds the four check boxes and two
 * buttons, and populateData labels each box with the value it stands for. Pressing send builds the
 * text from the checked boxes in a fixed order, starts the chooser, then closes the dialog.
 */
package bd.quantum.quantapedia.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.core.Quantapedia;

public class DialogueShare {
    private Dialog dialog;
    private Context context;
    private CheckBox checkBoxTitle, checkBoxDes, checkBoxDate, checkBoxURL;
    private ImageButton imageButtonSend, imageButtonClose;
    private Quantapedia quantaPedia;
    private Typeface typefaceBangla;

    public DialogueShare(Context context, Quantapedia quantaPedia){
        dialog=new Dialog(context);
        this.context=context;
        this.quantaPedia=quantaPedia;
        // Loaded from the app's assets once per dialog, and applied only to the title and
        // description boxes.
        typefaceBangla= Typeface.createFromAsset(context.getAssets(), "sl.ttf");
    }
    private void bindDialog(){
        checkBoxTitle=(CheckBox)dialog.findViewById(R.id.checkbox_title);
        checkBoxDes=(CheckBox)dialog.findViewById(R.id.checkbox_content);
        checkBoxDate=(CheckBox)dialog.findViewById(R.id.checkbox_date);
        checkBoxURL=(CheckBox)dialog.findViewById(R.id.checkbox_url);
        checkBoxTitle.setTypeface(typefaceBangla);
        checkBoxDes.setTypeface(typefaceBangla);
        imageButtonSend=(ImageButton)dialog.findViewById(R.id.imageButton_send);
        imageButtonClose=(ImageButton)dialog.findViewById(R.id.imageButton_close);
        imageButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
                // Closes the dialog whether or not any box was checked; with none checked, an
                // empty text is still sent to the chooser.
                dialog.dismiss();
            }
        });
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    private void share(){
        // Parts are appended as title, date, description, then URL, and each part except the URL
        // is followed by a blank line. With only title and URL checked, the text is the title, two
        // newlines, then the URL.
        String content="";
        if(checkBoxTitle.isChecked())
            content=quantaPedia.title+"\n\n";
        if(checkBoxDate.isChecked())
            content+=quantaPedia.getDate(true)+"\n\n";
        if(checkBoxDes.isChecked())
            content+=Html.fromHtml(quantaPedia.content).toString()+"\n\n";
        if(checkBoxURL.isChecked())
            content+=quantaPedia.getNewsURL();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Share Quantapedia");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(sendIntent, "Share"));
    }
    private void populateData(){
        checkBoxTitle.setText(quantaPedia.title);
        // Each label mirrors what share sends, except this one: it shows a hint, while share sends
        // the full content when the box is checked.
        checkBoxDes.setText(quantaPedia.getDescriptionHint());
        checkBoxDate.setText(quantaPedia.getDate(true));
        checkBoxURL.setText(quantaPedia.getNewsURL());
    }
    public void show(){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        bindDialog();
        populateData();
        dialog.show();
        // getWindow can be null, so the width is set only when a window exists. Seven eighths of
        // 1080 px is 135 times 7, which is 945.
        if(dialog.getWindow()!=null)
            dialog.getWindow().setLayout((displayMetrics.widthPixels/8)*7, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
