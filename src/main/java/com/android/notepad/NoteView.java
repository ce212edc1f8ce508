/*
 * Shows one note's text, read through a content URI, and offers menu actions to edit it, move it
 * to another label, or delete it. onCreate reads the note once to get its row id and text.
 * onResume queries again and refreshes the text each time the activity returns to the front, and
 * it finishes the activity if the row can no longer be read. Moving lists the labels from the
 * label provider in a dialog. The chosen label is confirmed and checked again by name, then the
 * note's type is written straight into the notes table. Deleting asks for confirmation and removes
 * the note through the content resolver. mUri, mId and moveDestTitle are shared between the menu
 * handlers and the dialog listeners.
 */
package com.android.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays a note for viewing.
 */
public class NoteView extends Activity {

    // These are the Notes columns that we are interested in.
    private static final String[] PROJECTION = new String[] {
        "_id", // 0
        "note", // 1
    };

    /**
     * Note type taken from the starting intent and passed on unchanged to the editor.
     */
    private int mNoteType;
    private Uri mUri;
    private Cursor mCursor;
    private TextView mText;
    /**
     * Static, so one value is shared by every NoteView instance; onResume sets it to the length of
     * the note text.
     */
    private static long mTextLength = 0;
    /**
     * Note text read in onCreate; it stays null when the query gives no rows, so the view starts
     * empty.
     */
    private String mOriginalOfEdit = null;
    /**
     * Restored from the saved-instance bundle under "origContent" when the activity is recreated.
     */
    private String mOriginalContent;
    /**
     * Row _id of the note, used as the target of the move update.
     */
    private int mId;
    private SimpleAdapter adapter;
    /**
     * Label maps from getTitlesFromDB, each holding "key", "name" and "default_label"; they back
     * the adapter of the move list.
     */
    private ArrayList mArrayList;
    private ListView lv;
    /**
     * Kept as a field so the confirm listener can refresh its list or dismiss it after a move.
     */
    private AlertDialog moveDialog = null;
    /**
     * Shown name of the label tapped in the move list; set before confirmMoveTo runs and matched
     * by name against the label table.
     */
    private String moveDestTitle;

    /**
     * A TextView with a paint prepared for drawing lines.
     */
    public static class LinedTextView extends TextView {
        private Rect mRect = new Rect();
        private Paint mPaint = new Paint();

        /**
         * The paint is set up as a semi-transparent blue stroke when the view is inflated from
         * XML.
         */
        public LinedTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0x800000FF); // semi-transparent blue
        }

        /**
         * Drawing is left to TextView; nothing extra is drawn with mPaint here.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the intent that started this activity
        final Intent intent = getIntent();
        // Defaults to -1 when the intent carries no note type.
        mNoteType = intent.getIntExtra(NoteMainList.NOTES_NOTE_TYPE, -1);
        final String intentAction = intent.getAction();
        mUri = intent.getData();

        // Do a managed query for the note, since we have to requery
        // when it is resumed.
        mCursor = managedQuery(mUri, PROJECTION, null, null, null);

        // With a null or empty result, mId keeps 0 and mOriginalOfEdit stays null.
        if (mCursor != null && mCursor.getCount() > 0) {
            // We got the cursor into the data; move to first record.
            mCursor.moveToFirst();

            // Get the id and the text of this note.
            int colNum = mCursor.getColumnIndex("_id");
            mId = mCursor.getInt(colNum);
            // Index 1 is "note", following the order of PROJECTION.
            mOriginalOfEdit = mCursor.getString(1);
            mCursor.close();
        } 

        // Set the layout for this activity.  You can find it
        // in res/layout/note_view.xml
        setContentView(R.layout.note_view);

        // Find the text view inside the layout.
        mText = (TextView) findViewById(R.id.noteView);
        mText.setText(mOriginalOfEdit);
        mText.setTextColor(Color.WHITE);
        mText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The bundle is non-null only when the activity is being recreated.
        if (savedInstanceState != null) {
            mOriginalContent = savedInstanceState.getString("origContent");
        }
    }

    /**
     * Item ids 1, 2 and 3 are the cases handled in onOptionsItemSelected; each setShortcut call
     * takes the numeric key first, then the letter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Build the menus that are shown when viewing.
        menu.add(0, 1, 0, R.string.menu_edit)
        .setShortcut('0', 'e')
        .setIcon(android.R.drawable.ic_menu_edit);
        
        menu.add(0, 2, 0, R.string.move_note)
        .setShortcut('2', 'm')
        .setIcon(android.R.drawable.ic_menu_upload);
        
        menu.add(0, 3, 0, R.string.menu_delete)
        .setShortcut('1', 'd')
        .setIcon(android.R.drawable.ic_menu_delete);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case only opens a dialog or starts an activity; the result still comes from the
        // superclass.
        switch (item.getItemId()) {
        case 1: {
            // edit the note
            editNote();
            break;
        }

        case 2:
            // move the note
            moveNote();
            break;

        case 3:
            // delete the note
            showIfDeleteNoteAlert();
            break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requery in case something changed while paused
        if (mCursor != null) {
            mCursor.close();
        }
        // A fresh query is made each time, so changes made in the editor show up when this
        // activity returns.
        mCursor = managedQuery(mUri, PROJECTION, null, null, null);
        if (mCursor != null) {
            // If the row is gone, moveToFirst fails and getString throws, or a null text throws on
            // length(); either way the activity finishes.
            try { // exit if the note can no longer be read
                // Make sure we are at the one and only row in the cursor.
                mCursor.moveToFirst();
                String temp = mCursor.getString(1);
                mTextLength = temp.length();
                mText.setText(temp);
            } catch (Exception e) {
                this.finish(); // exit
            }
        } else {
            // With a null cursor, an error title and message replace the note.
            setTitle(getText(R.string.error_title));
            mText.setText(getText(R.string.error_message));
        }
    }

    // edit the note
    public void editNote() {
        // Launch activity to edit the current note
        Intent intent = new Intent();
        // The editor gets the same URI and note type, so it opens this note; onResume reloads it
        // on return.
        intent.setData(mUri);
        intent.putExtra(NoteMainList.NOTES_NOTE_TYPE, mNoteType);
        intent.setAction(Intent.ACTION_EDIT);
        intent.setClass(this, NoteEditor.class);
        startActivity(intent);
    }

    // move the note
    private void moveNote() {
        // Each call builds a new list view and adapter from the current label table.
        lv = new ListView(this);
        mArrayList = getTitlesFromDB();
        // 初始化Adapter
        adapter = new SimpleAdapter(this, mArrayList, R.layout.search_item, new String[] { "name" }, new int[] { R.id.s_titleItem });
        lv.setAdapter(adapter);
        // 生成Dialog
        moveDialog = new AlertDialog.Builder(this).create();
        moveDialog.setTitle(R.string.move_to);
        moveDialog.setView(lv);
        moveDialog.show();

        // 设置选项监听事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is a map from getTitlesFromDB; "key" is stored as an Integer and
                // turned back into an int through its string form.
                HashMap hm  = (HashMap) parent.getItemAtPosition(position);
                Integer tabKey = Integer.parseInt(String.valueOf(hm.get("key")));
                 moveDestTitle = (String) hm.get("name");
                confirmMoveTo(tabKey);
            }
        });
    }

    /**
     * 弹出确认移动对话框，点击确定后将笔记移动到所选标签
     */
    @SuppressWarnings("deprecation")
    public void confirmMoveTo(int tabKey) {
        // The message is the head string, then the label name, then the tail string.
        String alertMove = getString(R.string.move_note_confirm_head) + moveDestTitle + getString(R.string.move_note_confirm_tail);
        new AlertDialog.Builder(this)
                .setMessage(alertMove)
                .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (moveDestTitle != null) {
                            boolean isFound = false;
                            // Labels are scanned in key order, and column 1 is compared with the
                            // chosen name. The first label is shown under R.string.default_label,
                            // so it matches only if its stored name equals that string.
                            Cursor cursor = getContentResolver().query(NotePad.NoteLabel.CONTENT_URI, NotePad.NoteLabel.PROJECTION, null,null, "key");
                            while (cursor.moveToNext()) {
                                    String tabTitle = cursor.getString(1);
                                    if (tabTitle.equals(moveDestTitle)) {
                                        isFound = true;
                                        break;
                                    }
                                }
                                cursor.close();
                                // The label vanished after the list was built: the list is
                                // reloaded and the dialog stays open so another label can be
                                // picked.
                                if (!isFound) {
                                    System.out.println("cursor null");
                                    Toast.makeText(moveDialog.getContext(), R.string.tab_not_exits, Toast.LENGTH_SHORT).show();
                                    // 刷新dialog
                                    mArrayList = getTitlesFromDB();
                                    adapter = new SimpleAdapter(NoteView.this, mArrayList, R.layout.search_item, new String[] { "name" }, new int[] { R.id.s_titleItem });
                                    lv.setAdapter(adapter);
                                    moveDialog.setView(lv);
                                } else {
                                    // 重新打开一个数据库连接
                                    SQLiteOpenHelper dbHelper = new NotePadProvider.DatabaseHelper(NoteView.this);
                                    // A separate helper opens the notes database directly instead
                                    // of going through the provider.
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                                    // tabKey and mId are both ints, so the statement is plain
                                    // numbers, e.g. tabKey 3 and mId 12 give "update notes set
                                    // type=3 where _id=12".
                                    // 更新部分数据表项目
                                    db.execSQL("update notes set type="+ tabKey + " where _id=" + mId);
                                    // The database is closed, then the dialog is dismissed and the
                                    // activity finished, so the caller sees the note under its new
                                    // label.
                                    db.close();
                                    // 关闭所有的数据库，cursor对象
                                    mCursor.close();
                                    // 关闭对话框并退出
                                    moveDialog.dismiss();
                                    finish();
                                }
                        } else {
                            // With no chosen name, the same "label missing" toast is shown.
                            Toast.makeText(moveDialog.getContext(), R.string.tab_not_exits, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    // 获取SQLite数据库表单所有的标签
    public ArrayList getTitlesFromDB() {
        HashMap<String, Object> hm;
        ArrayList arrayList = new ArrayList();
        // Set after the first row: the lowest-key label gets the localized default name, and later
        // rows keep their stored names.
        boolean firstDefaultLabel = false; // 处理默认标签的国际化支持
        Cursor cur = this.getContentResolver().query(NotePad.NoteLabel.CONTENT_URI, NotePad.NoteLabel.PROJECTION, null, null, "key");
        while (cur.moveToNext()) {
            hm  = new HashMap<String, Object>();
            // Column indexes are looked up by name, so the order of the label projection doesn't
            // matter here.
            hm.put("key", cur.getInt(cur.getColumnIndex("key")));
            if (!firstDefaultLabel) {
                hm.put("name", this.getString(R.string.default_label));
                firstDefaultLabel = true;
            } else {
                int colNum = cur.getColumnIndex("name");
                hm.put("name",  cur.getString(colNum));
            }
            // default_label is copied into the map but isn't bound by the adapter, which shows
            // only "name".
            hm.put("default_label", cur.getInt(cur.getColumnIndex("default_label")));
            arrayList.add(hm);
        }
        cur.close();
        return arrayList;
    }

    // delete note
    private void showIfDeleteNoteAlert() {
        // Deletion happens only from the positive button; the negative button leaves the note as
        // it is.
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_note_confirm)
                .setPositiveButton(R.string.okay_action,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteNote();
                            }
                        }).setNegativeButton(R.string.cancel_action,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelled.
                            }
                        }).show();
    }

    // delete the note
    private final void deleteNote() {
        // The note is deleted only while a cursor is open; if onResume got a null cursor, the
        // activity just finishes.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
            // mCursor is closed and cleared before the row is deleted through the same URI.
            getContentResolver().delete(mUri, null, null);
            mText.setText("");
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes the change on to Activity.
        super.onConfigurationChanged(newConfig);
    }
}
