/*
 * Shows a dialog for entering a collection's name and description, and hands the filled collection
 * to the subclass through onSubmit. A new instance starts with a fresh collection keyed by a
 * random UUID, and calling setCollection before show switches the dialog to editing an existing
 * one. show inflates the layout, then bindDialog copies the collection's fields into the inputs
 * and wires the buttons. A create click writes the inputs back into that same object before
 * calling onSubmit.
 */
package bd.quantum.quantapedia.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.core.XCollection;

import java.util.UUID;

public abstract class DialogueNewCollection {
    private Dialog dialog;
    private Button buttonCancel,buttonCreate;
    private EditText editTextName, editTextDes;
    private XCollection collection;
    private Context context;
    private TextView textViewTitle;
    /**
     * Only changes the button label and the title text; the submit path is the same for creating
     * and editing.
     */
    private boolean isNew=true;

    public DialogueNewCollection(Context context){
        this.context=context;
        dialog=new Dialog(context);
        collection =new XCollection(UUID.randomUUID().toString());
    }

    public void setCollection(XCollection collection) {
        this.collection = collection;
        // Must be called before show, because bindDialog reads both the collection and this flag
        // when the layout is bound.
        isNew = false;
    }

    private void bindDialog(){
        editTextName=(EditText)dialog.findViewById(R.id.editText_name);
        editTextDes=(EditText)dialog.findViewById(R.id.editText_description);
        buttonCreate=(Button)dialog.findViewById(R.id.button_create);
        buttonCancel =(Button)dialog.findViewById(R.id.button_cancel);
        textViewTitle = (TextView)dialog.findViewById(R.id.textView_title);
        editTextName.setText(collection.getName());
        editTextDes.setText(collection.getDescription());
        if(!isNew){
            buttonCreate.setText("SAVE");
            textViewTitle.setText("Edit Collection Info");
        }
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCollection();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void submitCollection(){
        // A blank name leaves the dialog open and skips onSubmit. Only the length is checked, so a
        // name made of spaces passes.
        if(editTextName.getText().length()==0)
            return;
        collection.setDescription(editTextDes.getText().toString());
        collection.setName(editTextName.getText().toString());
        // The object passed here is the one edited in place, so after setCollection the caller's
        // own instance already holds the new values.
        onSubmit(collection);
        dialog.dismiss();
    }

    public abstract void onSubmit(XCollection collection);

    public void show(){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Android requires window features to be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_new_collection);
        bindDialog();
        dialog.show();
        // The width is three quarters of the screen, dividing first: 1080 px gives 270, then 810.
        dialog.getWindow().setLayout((displayMetrics.widthPixels/4)*3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
