package your.leellc.sticker.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static fields drawView, iconScroll, iconBar and topBarHeight let the static helpers reach this
 * screen's views; onCreate and onWindowFocusChanged reassign them for each new instance.
 */
public class FingerDrawActivity extends Activity {

    /**
     * Default preferences; onCreate reads border type, background index and aspect ratio index
     * from them for a new work.
     */
    private SharedPreferences prefs;
    /**
     * Committed after every palette pick in toolClick.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Table of saved works; saveWorkToDb derives the next "picN" name from its last _id.
     */
    private static String tableName = "AppUID";
    /**
     * Static so the static loadIconSet can show and fill it; toolbar handlers hide it before
     * acting and reopen it for icon-set buttons.
     */
    static HorizontalScrollView iconScroll = null;
    /**
     * Icon strip inside iconScroll; loadIconSet empties and refills it for the current iconMode.
     */
    static HorizontalLayoutIcon iconBar = null;
    ImageView backColorView = null;
    /**
     * Content URI of the photo returned for request code 2 in onActivityResult.
     */
    private Uri photoUri;
    /**
     * Canvas view, also published to DrawConfig.drawView in onCreate; its penMode, previousPenMode
     * and selection flags are changed directly by the handlers below.
     */
    public static DrawMyView drawView = null;
    /**
     * Created while the activity is built on the main thread, so runnables posted by loadPhotos'
     * worker thread run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Height of the tool row tableRow5 in pixels, measured in onWindowFocusChanged; layoutCanvas
     * subtracts it from the usable canvas height.
     */
    public static float topBarHeight;
    /**
     * 45 slots, all filled by onCreate (indexes 0 to paletteSize + 30 = 44): 0-13 colors, 14 save,
     * 15-21 pen widths, 22 stroke panel, 23 clear panel, 24 text, 25 frames, 26-30 a second width
     * row, 31 brush panel, 32-41 brushes, 42 eraser, 43 stamp, 44 trash.
     */
    ImageButton[] buttons = new ImageButton[45];
    TableRow toolRow;
    /**
     * Rebuilds the canvas after photos reload: free mode lays photos out freely (0), otherwise the
     * auto layout is applied (1).
     */
    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            FingerDrawActivity.this.reloadCanvas(DrawConfig.isFreeMode ? 0 : 1);
        }
    };
    /**
     * Seven width icons; index i pairs with a_penWidth[i] in toolClick and with
     * selectedWidthIcons[i].
     */
    int[] widthIcons = {R.drawable.point0, R.drawable.point0_5, R.drawable.point1, R.drawable.point3, R.drawable.point4,
            R.drawable.point5, R.drawable.point6};
    int[] selectedWidthIcons = {R.drawable.point0_sel, R.drawable.point0_5_sel, R.drawable.point1_sel,
            R.drawable.point3_sel, R.drawable.point4_sel, R.drawable.point5_sel, R.drawable.point6_sel};
    /**
     * Ten brush icons for buttons paletteSize + 18 to + 27, in button order; the last uses the
     * same drawable in both states.
     */
    int[] brushIcons = {R.drawable.brushtypef, R.drawable.brushtypea, R.drawable.brushtypei, R.drawable.brushtypec,
            R.drawable.brushtypeh, R.drawable.brushtypeg, R.drawable.brushtyped, R.drawable.brushtypeb,
            R.drawable.brushtypee, R.drawable.j};
    int[] selectedBrushIcons = {R.drawable.selbrushtypef, R.drawable.selbrushtypea, R.drawable.selbrushtypei,
            R.drawable.selbrushtypec, R.drawable.selbrushtypeh, R.drawable.selbrushtypeg, R.drawable.selbrushtyped,
            R.drawable.selbrushtypeb, R.drawable.selbrushtypee, R.drawable.j};
    /**
     * Scratch reference reused for each panel; toolClick leaves it on the panel to open, and its
     * final line makes that panel visible.
     */
    LinearLayout optionLayout;
    /**
     * Field used as a loop counter by onCreate.
     */
    int index;
    ScrollView penScroll;
    Intent sealIntent;
    TableLayout photoTable;
    /**
     * Number of palette buttons, set to 14 in onCreate; every toolbar index below is computed from
     * it, so changing it shifts all button roles.
     */
    int paletteSize;
    /**
     * Scratch reference used while attaching buttonClick to the photo buttons.
     */
    ImageButton lastButton;
    Intent textIntent;
    Intent multiPhotoIntent;
    /**
     * Consumes every touch, so taps on option panels and the tool row never reach the canvas
     * underneath.
     */
    private View.OnTouchListener blockTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * Hides every option panel and the icon bar when the canvas is touched. Returning false leaves
     * the event unhandled here, so drawView still processes the same touch.
     */
    private View.OnTouchListener hideMenuTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.LayoutStroke);
            FingerDrawActivity.this.optionLayout.setVisibility(View.INVISIBLE);
            FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.layBrush);
            FingerDrawActivity.this.optionLayout.setVisibility(View.INVISIBLE);
            FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.layClear);
            FingerDrawActivity.this.optionLayout.setVisibility(View.INVISIBLE);
            FingerDrawActivity.this.penScroll.setVisibility(View.GONE);
            FingerDrawActivity.iconScroll.setVisibility(View.GONE);
            return false;
        }
    };
    /**
     * Handles the photo and collage buttons: undo, finish, background, ratio, add photos, border
     * type, auto layout and stamp delete.
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {
        TextView ratioLabel;

        public void onClick(View v) {
            // Any button cancels a pending delete. A selection or pending replace is repainted
            // from the command buffer before both flags and the current text are cleared.
            FingerDrawActivity.drawView.deleteRequested = false;
            if (FingerDrawActivity.drawView.hasSelection || FingerDrawActivity.drawView.pendingReplace) {
                try {
                    FingerDrawActivity.drawView.redraw();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FingerDrawActivity.drawView.pendingReplace = false;
            FingerDrawActivity.drawView.hasSelection = false;
            FingerDrawActivity.drawView.currentText = "";
            // Remembers whether the icon bar was open before it is hidden. A second tap on the
            // button that opened the current icon set then just leaves the bar closed, for example
            // when the background button is tapped while iconMode is 0.
            boolean clicked = FingerDrawActivity.iconScroll.getVisibility() == View.VISIBLE;
            FingerDrawActivity.iconScroll.setVisibility(View.GONE);
            int id = v.getId();
            if (id == R.id.imgbtnBorderType) {
                // Opens border icons (mode 5) unless they are already showing; when the bar was
                // open in another mode, such as 0, the set is swapped.
                if (!clicked || HorizontalLayoutIcon.iconMode != 5) {
                    FingerDrawActivity.loadIconSet(0xFFDDDDDD, 5);
                    FingerDrawActivity.iconScroll.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            } else if (id == R.id.imgbtnPhotoBg) {
                if (!clicked || HorizontalLayoutIcon.iconMode != 0) {
                    FingerDrawActivity.loadIconSet(0xFF333333, 0);
                    FingerDrawActivity.iconScroll.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            } else if (id == R.id.imgbtnPhotoAuto) {
                if (!clicked || HorizontalLayoutIcon.iconMode != 3) {
                    FingerDrawActivity.loadIconSet(0xFF333333, 3);
                    FingerDrawActivity.iconScroll.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            } else if (id == R.id.imgbtnRatio) {
                // The ratio label is underlined in red while the ratio icons show; the second tap
                // closes the bar and toString drops that styling from the label.
                this.ratioLabel = (TextView) FingerDrawActivity.this.findViewById(R.id.txtbtnRatio);
                if (!clicked || HorizontalLayoutIcon.iconMode != 6) {
                    FingerDrawActivity.loadIconSet(0xFF333333, 6);
                    FingerDrawActivity.iconScroll.setVisibility(View.VISIBLE);
                    this.ratioLabel.setText(Html.fromHtml("<font color=red><u>" + this.ratioLabel.getText().toString() + "</u></font>"));
                    return;
                }
                this.ratioLabel.setText(this.ratioLabel.getText().toString());
            } else if (id == R.id.imgbtnPhotoAdd) {
                // Shows a one-second wait dialog while the photo selector starts. needsRefresh
                // makes onRestart reload or redraw on return.
                FingerDrawActivity.this.showWaitDialog(FingerDrawActivity.this);
                DrawConfig.needsRefresh = true;
                FingerDrawActivity.this.startActivity(FingerDrawActivity.this.multiPhotoIntent);
            } else if (id == R.id.imgbtnPhotoOK) {
                FingerDrawActivity.this.showCollageFinishDialog();
            } else if (id == R.id.imgbtnUndo1) {
                try {
                    FingerDrawActivity.this.undoLastStroke();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } else if (id == R.id.imgbtnStampDel) {
                // Sets the delete flag that drawView reads, and closes the clear panel that holds
                // this button.
                FingerDrawActivity.drawView.deleteRequested = true;
                FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.layClear);
                FingerDrawActivity.this.optionLayout.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Handles every button in the buttons array. It closes all panels first, then acts on the
     * pressed index relative to paletteSize.
     */
    private View.OnClickListener toolClick = new View.OnClickListener() {
        @SuppressLint({"ParserError"})
        public void onClick(View v) {
            boolean iconBarOpen;
            boolean clearPanelOpen;
            boolean strokePanelOpen;
            boolean brushPanelOpen;
            // Fourteen ARGB color ints, one per palette button, in the same order as buttons 0 to
            // 13.
            int[] penColors = {-16777216, -65536, -327927, -16776961, -16711936, -6750004, -39424, -16737997,
                    -6724045, -16711681, -65281, -5592406, -1, -13159};
            // Stroke widths for width buttons paletteSize + 1 to + 7, in button order.
            int[] a_penWidth = {1, 4, 8, 12, 16, 20, 24};
            FingerDrawActivity.drawView.deleteRequested = false;
            // Each panel's visibility is recorded before everything is hidden. Panel buttons
            // return early when their panel was already open, so a second tap closes it.
            if (FingerDrawActivity.iconScroll.getVisibility() == View.VISIBLE) {
                iconBarOpen = true;
            } else {
                iconBarOpen = false;
            }
            FingerDrawActivity.iconScroll.setVisibility(View.GONE);
            FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.layClear);
            if (FingerDrawActivity.this.optionLayout.getVisibility() == View.VISIBLE) {
                clearPanelOpen = true;
            } else {
                clearPanelOpen = false;
            }
            FingerDrawActivity.this.optionLayout.setVisibility(View.INVISIBLE);
            FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.LayoutStroke);
            if (FingerDrawActivity.this.optionLayout.getVisibility() == View.VISIBLE) {
                strokePanelOpen = true;
            } else {
                strokePanelOpen = false;
            }
            FingerDrawActivity.this.optionLayout.setVisibility(View.INVISIBLE);
            FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.layBrush);
            if (FingerDrawActivity.this.optionLayout.getVisibility() == View.VISIBLE) {
                brushPanelOpen = true;
            } else {
                brushPanelOpen = false;
            }
            FingerDrawActivity.this.optionLayout.setVisibility(View.INVISIBLE);
            FingerDrawActivity.this.penScroll.setVisibility(View.GONE);
            int pressedIndex = 0;
            // Linear search for the pressed view's index. A view not in the array ends the loop at
            // 45, which matches no branch and falls through to the final return.
            while (pressedIndex < FingerDrawActivity.this.buttons.length
                    && FingerDrawActivity.this.buttons[pressedIndex].getId() != v.getId()) {
                pressedIndex++;
            }
            // The first paletteSize buttons pick a pen color; the one right after them saves the work.
            if (pressedIndex <= FingerDrawActivity.this.paletteSize) {
                // All palette highlights are removed; for the save button this also happens before
                // the dialog.
                for (int i4 = 0; i4 < FingerDrawActivity.this.paletteSize; i4++) {
                    FingerDrawActivity.this.buttons[i4].setBackgroundColor(Color.TRANSPARENT);
                }
                if (pressedIndex == FingerDrawActivity.this.paletteSize) {
                    FingerDrawActivity.this.showSaveDialog();
                    return;
                }
                // The picked palette index is stored in TouchState.cursorIndex; only a real color
                // change appends a C line.
                TouchState.cursorIndex = pressedIndex;
                FingerDrawActivity.this.setPenColor(penColors[pressedIndex]);
                FingerDrawActivity.this.prefsEditor.commit();
                return;
            }
            // Stroke panel button (index 22). recordBrushType runs on every tap; the panel then
            // opens at the end of the method unless it was already open.
            if (pressedIndex == FingerDrawActivity.this.paletteSize + 8) {
                FingerDrawActivity.this.recordBrushType();
                FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.LayoutStroke);
                if (strokePanelOpen) {
                    return;
                }
            } else if (pressedIndex > FingerDrawActivity.this.paletteSize && pressedIndex < FingerDrawActivity.this.paletteSize + 8) {
                // Width button: resets all seven icons, then highlights the pressed one. Example:
                // index 18 = paletteSize + 4 gives offset 3, so width 12 and
                // selectedWidthIcons[3].
                for (int i13 = FingerDrawActivity.this.paletteSize + 1; i13 <= FingerDrawActivity.this.paletteSize + 7; i13++) {
                    FingerDrawActivity.this.buttons[i13].setBackgroundResource(FingerDrawActivity.this.widthIcons[i13 - (FingerDrawActivity.this.paletteSize + 1)]);
                }
                FingerDrawActivity.this.setPenWidth(a_penWidth[pressedIndex - (FingerDrawActivity.this.paletteSize + 1)]);
                FingerDrawActivity.this.buttons[pressedIndex].setBackgroundResource(FingerDrawActivity.this.selectedWidthIcons[pressedIndex - (FingerDrawActivity.this.paletteSize + 1)]);
                return;
            } else if (pressedIndex >= FingerDrawActivity.this.paletteSize + 12 && pressedIndex <= FingerDrawActivity.this.paletteSize + 16) {
                return;
            } else if (pressedIndex == FingerDrawActivity.this.paletteSize + 17) {
                FingerDrawActivity.this.resetBrushType();
                FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.layBrush);
                if (brushPanelOpen) {
                    return;
                }
            } else if (pressedIndex >= FingerDrawActivity.this.paletteSize + 18 && pressedIndex <= FingerDrawActivity.this.paletteSize + 27) {
                if (pressedIndex == FingerDrawActivity.this.paletteSize + 25) {
                    FingerDrawActivity.drawView.penMode = 8;
                } else if (pressedIndex == FingerDrawActivity.this.paletteSize + 26) {
                    FingerDrawActivity.drawView.penMode = 10;
                } else if (pressedIndex == FingerDrawActivity.this.paletteSize + 27) {
                    FingerDrawActivity.drawView.penMode = 11;
                } else {
                    FingerDrawActivity.drawView.penMode = pressedIndex - FingerDrawActivity.this.paletteSize - 18;
                }
                // The B line lets redraw replay the brush change at this point in the buffer.
                DrawConfig.drawCommands.append("B " + FingerDrawActivity.drawView.penMode + "\n");
                for (int j = FingerDrawActivity.this.paletteSize + 18; j <= FingerDrawActivity.this.paletteSize + 27; j++) {
                    FingerDrawActivity.this.buttons[j].setBackgroundResource(FingerDrawActivity.this.brushIcons[j - (FingerDrawActivity.this.paletteSize + 18)]);
                }
                FingerDrawActivity.this.buttons[pressedIndex].setBackgroundResource(FingerDrawActivity.this.selectedBrushIcons[pressedIndex - (FingerDrawActivity.this.paletteSize + 18)]);
                return;
            } else if (pressedIndex == FingerDrawActivity.this.paletteSize + 28) {
                // Eraser: switching appends B 7 only when not already erasing, so repeated taps
                // add no lines.
                if (FingerDrawActivity.drawView.penMode != 7) {
                    if (FingerDrawActivity.drawView.penMode != 9) {
                        // The brush in use before switching to eraser or stamp mode is kept in
                        // previousPenMode. Mode 7 and mode 9 are never stored there, so the brush
                        // restored later is always a real brush.
                        FingerDrawActivity.drawView.previousPenMode = FingerDrawActivity.drawView.penMode;
                    }
                    FingerDrawActivity.drawView.penMode = 7;
                    DrawConfig.drawCommands.append("B " + FingerDrawActivity.drawView.penMode + "\n");
                }
                return;
            } else if (pressedIndex == FingerDrawActivity.this.paletteSize + 29) {
                // Stamp: needsRefresh makes onRestart place the picked stamp or restore the brush
                // once SealActivity returns.
                DrawConfig.needsRefresh = true;
                if (FingerDrawActivity.drawView.penMode != 9) {
                    if (FingerDrawActivity.drawView.penMode != 7) {
                        FingerDrawActivity.drawView.previousPenMode = FingerDrawActivity.drawView.penMode;
                    }
                    FingerDrawActivity.drawView.penMode = 9;
                    DrawConfig.drawCommands.append("B " + FingerDrawActivity.drawView.penMode + "\n");
                }
                // pickerMode 0 is set for the picker screen before it starts.
                DrawConfig.pickerMode = 0;
                FingerDrawActivity.this.startActivity(FingerDrawActivity.this.sealIntent);
                return;
            } else if (pressedIndex == FingerDrawActivity.this.paletteSize + 30) {
                // Trash asks before wiping the canvas; see showClearDialog.
                FingerDrawActivity.this.showClearDialog(FingerDrawActivity.this.getResources().getString(R.string.str_drawclear));
                return;
            } else if (pressedIndex == FingerDrawActivity.this.paletteSize + 9) {
                FingerDrawActivity.this.optionLayout = (LinearLayout) FingerDrawActivity.this.findViewById(R.id.layClear);
                if (clearPanelOpen) {
                    return;
                }
            } else if (pressedIndex == FingerDrawActivity.this.paletteSize + 11) {
                // Frames: mode 1 thumbnails open only when the icon bar was closed, so a second
                // tap closes it.
                if (!iconBarOpen) {
                    FingerDrawActivity.loadIconSet(Color.WHITE, 1);
                    FingerDrawActivity.iconScroll.setVisibility(View.VISIBLE);
                }
                return;
            } else if (pressedIndex == FingerDrawActivity.this.paletteSize + 10) {
                // Text: enters mode 9 exactly as the stamp path does, then opens TextActivity.
                DrawConfig.needsRefresh = true;
                if (FingerDrawActivity.drawView.penMode != 9) {
                    if (FingerDrawActivity.drawView.penMode != 7) {
                        FingerDrawActivity.drawView.previousPenMode = FingerDrawActivity.drawView.penMode;
                    }
                    FingerDrawActivity.drawView.penMode = 9;
                    DrawConfig.drawCommands.append("B " + FingerDrawActivity.drawView.penMode + "\n");
                }
                DrawConfig.pickerMode = 0;
                FingerDrawActivity.this.startActivity(FingerDrawActivity.this.textIntent);
                return;
            } else {
                return;
            }
            // Reached only from the stroke, brush and clear panel branches, when their panel was
            // closed before the tap.
            FingerDrawActivity.this.optionLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Writes the state header every command list starts with: the fill color (new drawings only),
     * the pen color as A R G B, the pen width and the current brush. Undo relies on these lines being
     * present and never removes them.
     */
    public static void appendDrawState() {
        // Each channel is written as a decimal from 0 to 255 in the order alpha, red, green, blue.
        int[] willColor = splitArgb(drawView.backgroundColor);
        int colorA = willColor[0];
        int colorR = willColor[1];
        int colorG = willColor[2];
        int colorB = willColor[3];
        int[] S_color = splitArgb(drawView.basePaint.getColor());
        int scolorA = S_color[0];
        int scolorR = S_color[1];
        int scolorG = S_color[2];
        int scolorB = S_color[3];
        // editMode 0 is a new drawing; only it gets the f fill line. A new drawing's header is
        // therefore four lines.
        if (DrawConfig.editMode == 0) {
            DrawConfig.drawCommands.append("f " + colorA + " " + colorR + " " + colorG + " " + colorB + "\n");
        }
        DrawConfig.drawCommands.append("C " + scolorA + " " + scolorR + " " + scolorG + " " + scolorB + "\n");
        DrawConfig.drawCommands.append("W " + ((int) drawView.basePaint.getStrokeWidth()) + "\n");
        DrawConfig.drawCommands.append("B " + drawView.penMode + "\n");
    }

    private void undoLastStroke() throws IOException {
        int inDeleted = 0;
        while (true) {
            // endId is the buffer's last character, normally the newline that ends the last line.
            // deleteStartIdx is the newline before that line, so the last line runs from
            // deleteStartIdx + 1 to endId.
            int endId = DrawConfig.drawCommands.length() - 1;
            int deleteEndIdx = DrawConfig.drawCommands.lastIndexOf("\n", endId);
            int deleteStartIdx = DrawConfig.drawCommands.lastIndexOf("\n", deleteEndIdx - 1);
            int lookIndex = DrawConfig.drawCommands.lastIndexOf("\n", deleteStartIdx - 1);
            int lineCount = 0;
            // Counts older newlines, capped at 5. For a buffer of N lines this gives min(N - 2,
            // 5), so undo stops once fewer than five lines remain. That keeps a four-line header
            // intact: with exactly the header, lineCount is 2 and nothing is removed.
            while (lookIndex > 0 && lineCount < 5) {
                lookIndex = DrawConfig.drawCommands.lastIndexOf("\n", lookIndex - 1);
                lineCount++;
            }
            if (lineCount < 3) {
                break;
            }
            // The first character of the last line is its command letter.
            String command = DrawConfig.drawCommands.substring(deleteStartIdx + 1, deleteStartIdx + 2);
            if (command.equals("T")) {
                // A text entry reaches back to its preceding "S" line.
                deleteStartIdx = DrawConfig.drawCommands.lastIndexOf("S", deleteStartIdx - 1) - 1;
            }
            // Settings lines are deleted and the loop continues. The first drawn entry is deleted
            // and inDeleted is set; the next drawn entry ends the undo.
            if (!command.equals("T") && !command.equals("P") && !command.equals("I") && !command.equals("E")) {
                DrawConfig.drawCommands.delete(deleteStartIdx + 1, endId + 1);
            } else if (inDeleted != 0) {
                break;
            } else {
                if (command.equals("I")) {
                    // Removing an icon line also deletes its 'tmp' row in IconPOS, keyed by the
                    // removed line's text, so a later save does not keep the icon.
                    AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp' AND IconNum = ?",
                            new Object[]{DrawConfig.drawCommands.substring(deleteStartIdx + 1, endId)});
                }
                DrawConfig.drawCommands.delete(deleteStartIdx + 1, endId + 1);
                inDeleted = 1;
            }
        }
        // The canvas is rebuilt from what remains of the buffer.
        drawView.redraw();
    }

    /**
     * Returns alpha, red, green and blue, each from 0 to 255.
     */
    public static int[] splitArgb(int c) {
        return new int[]{Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c)};
    }

    private void setPenColor(int color) {
        // A C line is appended only when the color really changes, so tapping the current swatch
        // again adds nothing.
        if (drawView.basePaint.getColor() != color) {
            drawView.basePaint.setColor(color);
            int[] penColor = splitArgb(drawView.basePaint.getColor());
            DrawConfig.drawCommands.append("C " + penColor[0] + " " + penColor[1] + " " + penColor[2] + " " + penColor[3] + "\n");
        }
    }

    private void setPenWidth(int penWidth) {
        // Float width compared with the int; picking 12 twice appends a single "W 12".
        if (drawView.basePaint.getStrokeWidth() != penWidth) {
            drawView.basePaint.setStrokeWidth(penWidth);
            DrawConfig.drawCommands.append("W " + ((int) drawView.basePaint.getStrokeWidth()) + "\n");
        }
    }

    /**
     * Shows a spinner that a background thread dismisses after about one second, whatever the
     * caller is doing meanwhile.
     */
    public void showWaitDialog(Context context) {
        final ProgressDialog dialog = ProgressDialog.show(context, null, getResources().getString(R.string.str_wait));
        Log.v("MoveMode", "LoadImage");
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * On OK the buffer is emptied and the header rewritten, which keeps undo's header rule. The
     * frame resets to 0, the canvas is cleared, cached bitmaps are recycled and the session's
     * 'tmp' icon rows are deleted.
     */
    private void showClearDialog(String dialogStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setCancelable(false);
        builder.setTitle(null);
        builder.setMessage(dialogStr);
        builder.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DrawConfig.drawCommands.delete(0, DrawConfig.drawCommands.length());
                DrawConfig.frameIndex = 0;
                FingerDrawActivity.appendDrawState();
                FingerDrawActivity.drawView.clearCanvas();
                DrawConfig.recycleBitmaps();
                AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp'");
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Repaints first, then leaves eraser (7) or stamp/text (9) mode for the brush saved in
     * previousPenMode. It logs that brush as a B line and marks the brush panel button selected.
     */
    private void resetBrushType() {
        try {
            drawView.redraw();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (drawView.penMode == 7 || drawView.penMode == 9) {
            drawView.penMode = drawView.previousPenMode;
            DrawConfig.drawCommands.append("B " + drawView.penMode + "\n");
            this.buttons[this.paletteSize + 17].setBackgroundResource(R.drawable.selbrusha);
        }
    }

    /**
     * Logs B 9 again only while in stamp/text mode; other modes already have their B line.
     */
    private void recordBrushType() {
        if (drawView.penMode == 9) {
            DrawConfig.drawCommands.append("B " + drawView.penMode + "\n");
        }
    }

    /**
     * Exports the canvas as a JPEG at quality 90 into sharedDirectory. Before encoding, a photo that was
     * turned by prepareEdit is turned back by -90 degrees, and the file is then offered to the
     * media scanner.
     */
    private void saveDrawingFile(String fileName) throws IOException {
        FileOutputStream outputStream;
        // The JPEG goes to sharedDirectory under the name saveWorkToDb picked, for example
        // pic8.jpg.
        File file = new File(DrawConfig.sharedDirectory + "/" + fileName);
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            outputStream = null;
        }
        Bitmap bitmap = drawView.exportBitmap();
        Bitmap srcBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // photoRotated is stored as the string "true" or "false", set by prepareEdit.
        if (DrawConfig.photoRotated.equals("true")) {
            srcBitmap = rotateBitmap(srcBitmap, -90);
        }
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        try {
            outputStream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        scanMediaFile(DrawConfig.sharedDirectory + "/" + fileName);
    }

    /**
     * Asks the media scanner to index the new file so gallery apps can list it.
     */
    private void scanMediaFile(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Shares the JPEG for DrawConfig.fileName. saveWorkToDb must have run first so the name and
     * file match.
     */
    private void shareImage() {
        Uri bmpUri;
        File file = new File(DrawConfig.sharedDirectory + "/" + DrawConfig.fileName + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        } else {
            bmpUri = Uri.fromFile(file);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // Lets the receiving app read the shared content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share image using"));
    }

    /**
     * Stores the base photo (photoBitmap, not the finished drawing) as a JPEG with the .alm name
     * in backgroundDirectory. Write errors are only logged.
     */
    private void saveJpeg(String fileName) {
        String OutputFileName = DrawConfig.backgroundDirectory + "/" + fileName;
        try {
            FileOutputStream fos = new FileOutputStream(OutputFileName);
            DrawConfig.photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException ioe) {
            Log.e("combineImages", "problem combining images", ioe);
        }
    }

    /**
     * Copies in 35000-byte chunks until read returns -1 and returns the total byte count. Neither
     * stream is closed here.
     */
    public static long copyStream(InputStream inStr, OutputStream outStr) throws IOException {
        long size = 0;
        byte[] buffer = new byte[35000];
        while (true) {
            int rc = inStr.read(buffer);
            if (rc == -1) {
                return size;
            }
            outStr.write(buffer, 0, rc);
            size += rc;
        }
    }

    /**
     * Buffers the whole stream in memory; saveWork uses it to load the zipped commands for the
     * database.
     */
    public static byte[] readAllBytes(InputStream inStr) throws IOException {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        copyStream(inStr, outStr);
        return outStr.toByteArray();
    }

    /**
     * Saves one work: picks a new name, stores the base photo if there is one, and inserts the row
     * with thumbnail, zipped commands and settings. It then moves the 'tmp' icon rows to the new
     * name and exports the full JPEG.
     */
    public void saveWorkToDb(byte[] photo_data, byte[] d_data) throws IOException {
        String fileName;
        // The next name follows the last row's _id: an empty table gives pic1, and a last _id of 7
        // gives pic8.
        Cursor cursor = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT _id FROM " + tableName, null);
        if (cursor.getCount() == 0) {
            fileName = "pic1";
        } else {
            cursor.moveToLast();
            fileName = "pic" + (cursor.getInt(0) + 1);
        }
        cursor.close();
        // The Comment column holds whether a base photo exists ("true"/"false"); the photo itself
        // goes to a separate .alm file.
        String hasPhotoFlag = "false";
        if (DrawConfig.hasPhoto) {
            hasPhotoFlag = "true";
            saveJpeg(fileName + ".alm");
        }
        try {
            // An SQLException is only logged, and saving continues with the icon rows and JPEG.
            AlbumDatabaseHelper.sharedDatabase.execSQL("INSERT INTO " + tableName + " (Filename ,Photo, DrawingFile,Comment,Mode,PhotoRotate,BorderIndex,XYSizeIndex) values (?,?,?,?,?,?,?,?);", new Object[]{fileName, photo_data, d_data, hasPhotoFlag, DrawConfig.workMode, DrawConfig.photoRotated, DrawConfig.frameIndex, DrawConfig.aspectRatioIndex});
        } catch (SQLException e) {
            Log.v("try", "Error");
        }
        // When editing, the old work's icon rows are removed first, so only the session's rows
        // survive, under the new name.
        if (DrawConfig.editMode == 1) {
            AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE Filename = ?", new Object[]{DrawConfig.fileName});
        }
        AlbumDatabaseHelper.sharedDatabase.execSQL("UPDATE IconPOS SET Filename = ? WHERE Filename = 'tmp'", new Object[]{fileName});
        saveDrawingFile(fileName + ".jpg");
        // From here on fileName points at the new name, which shareImage uses right after.
        DrawConfig.fileName = fileName;
    }

    /**
     * Sets up a photo work: clears the background choice, then turns a landscape photo upright and
     * fits it to the canvas. It resets the buffer to a fresh header and blank canvas. Example: a
     * 1600x1200 photo is wider than tall, so it becomes 1200x1600 with photoRotated "true", and
     * saveDrawingFile later turns the export back by -90.
     */
    private void prepareEdit() {
        DrawConfig.backgroundIndex = 0;
        reloadBackground();
        if (DrawConfig.photoBitmap.getWidth() > DrawConfig.photoBitmap.getHeight()) {
            DrawConfig.photoRotated = "true";
            DrawConfig.photoBitmap = rotateBitmap(DrawConfig.photoBitmap, 90);
        } else {
            DrawConfig.photoRotated = "false";
        }
        DrawConfig.photoBitmap = scaleBitmap(DrawConfig.photoBitmap, DrawConfig.canvasWidth, DrawConfig.canvasHeight);
        DrawConfig.hasPhoto = true;
        DrawConfig.freshPhoto = true;
        DrawConfig.drawCommands.delete(0, DrawConfig.drawCommands.length());
        appendDrawState();
        drawView.clearCanvas();
    }

    /**
     * Saving has four stages: the command text goes to ICEdrawfile.db, which is zipped to try.zip,
     * then a thumbnail and the zip bytes go to the database. Any exception in the later stages
     * returns silently, without the final header append.
     */
    private void saveWork() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(DrawConfig.dataDirectory + "/ICEdrawfile.db");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        DataOutputStream outs = new DataOutputStream(bos);
        try {
            // writeBytes keeps only the low eight bits of each char.
            outs.writeBytes(DrawConfig.drawCommands.toString());
            outs.close();
            ZipCompressor zc = new ZipCompressor(new String[]{DrawConfig.dataDirectory + "/ICEdrawfile.db"}, DrawConfig.dataDirectory + "/try.zip");
            zc.compress();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            Bitmap original = drawView.exportBitmap();
            // Thumbnail is a third of the canvas, with 6 more pixels off the width. Example: a
            // 1080x1350 canvas gives 354x450.
            Bitmap resized = Bitmap.createScaledBitmap(Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight()), (DrawConfig.canvasWidth / 3) - 6, DrawConfig.canvasHeight / 3, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] photo_data = baos.toByteArray();
            DataInputStream ins = new DataInputStream(new BufferedInputStream(new FileInputStream(DrawConfig.dataDirectory + "/try.zip")));
            byte[] d_data = readAllBytes(ins);
            ins.close();
            try {
                // Editing replaces the work: its old row, .alm photo and JPEG are removed before
                // saveWorkToDb inserts under a new name.
                if (DrawConfig.editMode == 1) {
                    AlbumDatabaseHelper.sharedDatabase.delete(tableName, "_id=" + DrawConfig.recordId, null);
                    File file_dir = new File(DrawConfig.backgroundDirectory + "/" + DrawConfig.fileName + ".alm");
                    if (file_dir.exists()) {
                        file_dir.delete();
                    }
                    File file_dir2 = new File(DrawConfig.sharedDirectory + "/" + DrawConfig.fileName + ".jpg");
                    if (file_dir2.exists()) {
                        file_dir2.delete();
                    }
                }
                saveWorkToDb(photo_data, d_data);
            } catch (Exception e5) {
                return;
            }
        } catch (Exception e6) {
            return;
        }
        // The header is appended again after saving; new edits start from the current pen
        // settings.
        appendDrawState();
    }

    /**
     * Restarts the canvas from a blank command list and clears the session's icon rows. layoutMode
     * 0 lays photos out freely; any other value applies auto layout 0 with the current border type.
     */
    public void reloadCanvas(int layoutMode) {
        // needsRefresh is set so the next onRestart redraws as well.
        DrawConfig.needsRefresh = true;
        DrawConfig.drawCommands.delete(0, DrawConfig.drawCommands.length());
        appendDrawState();
        drawView.clearCanvas();
        AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp'");
        try {
            // Index 0 means no background bitmap; other indexes decode the drawable and scale it
            // to the canvas size.
            if (DrawConfig.backgroundIndex != 0) {
                DrawConfig.backgroundBitmap = BitmapFactory.decodeResource(getResources(), DrawConfig.backgroundResIds[DrawConfig.backgroundIndex]);
                DrawConfig.backgroundBitmap = Bitmap.createScaledBitmap(DrawConfig.backgroundBitmap, DrawConfig.canvasWidth, DrawConfig.canvasHeight, true);
            }
            if (layoutMode == 0) {
                DrawConfig.rebuildAll();
            } else {
                DrawConfig.autoLayoutIndex = 0;
                DrawConfig.insertTemplate(0, DrawConfig.autoBorderType);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setViewMargins(View v, int left, int top, int right, int bottom) {
        // Margins are applied only when the layout params support them; otherwise the view is left
        // as it is.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Sizes and centers drawView for the ratio w:h within 95% of the view height, minus the tool
     * row; (0, 0) fills the whole area. Example: viewHeight 2000, tool row 200 and screen width
     * 1080 leave 1700 pixels of height. A 1:1 ratio passes the width test (1700 >= 1080), giving a
     * 1080x1080 canvas with top margin 360.
     */
    public static void layoutCanvas(int w, int h) {
        int mTop;
        int mBottom;
        int mLeft = 0;
        int mRight = 0;
        double fLength = DrawConfig.viewHeight * 0.95d;
        // Fill mode: the full screen width and the full usable height, with no side margins.
        if (w == 0 && h == 0) {
            int Length = (int) (fLength - topBarHeight);
            mTop = (DrawConfig.viewHeight - Length - (int) topBarHeight) / 2;
            mBottom = (DrawConfig.viewHeight - Length + (int) topBarHeight) / 2;
            DrawConfig.canvasWidth = DrawConfig.screenWidth;
            DrawConfig.canvasHeight = Length;
        } else if ((fLength - (int) topBarHeight) * w >= DrawConfig.screenWidth * h) {
            // Width-limited: the canvas spans the full screen width.
            int Length = DrawConfig.screenWidth * h / w;
            mTop = (DrawConfig.viewHeight - Length - (int) topBarHeight) / 2;
            mBottom = (DrawConfig.viewHeight - Length + (int) topBarHeight) / 2;
            DrawConfig.canvasWidth = DrawConfig.screenWidth;
            DrawConfig.canvasHeight = Length;
        } else {
            // Height-limited: the canvas is centered horizontally.
            int Length = (int) (fLength - topBarHeight);
            // Example at 9:16 with 1700 pixels of height: the width is 9 * 1700 / 16 = 956, and
            // each side margin is (1080 - 956) / 2 = 62.
            mTop = (DrawConfig.viewHeight - Length - (int) topBarHeight) / 2;
            mBottom = (DrawConfig.viewHeight - Length + (int) topBarHeight) / 2;
            int width = w * Length / h;
            mLeft = (DrawConfig.screenWidth - width) / 2;
            mRight = (DrawConfig.screenWidth - width) / 2;
            DrawConfig.canvasWidth = width;
            DrawConfig.canvasHeight = Length;
        }
        setViewMargins(drawView, mLeft, mTop, mRight, mBottom);
        // TouchState.offsetY becomes the canvas diagonal divided by 576; a 1080x1080 canvas gives
        // about 2.65.
        TouchState.offsetY = ((float) Math.sqrt((DrawConfig.canvasWidth * DrawConfig.canvasWidth) + (DrawConfig.canvasHeight * DrawConfig.canvasHeight))) / 576.0f;
    }

    /**
     * Maps aspectRatioIndex to width:height. Index 3 and any unknown index fill the whole area;
     * for example, index 8 lays out 9:16.
     */
    public void applyAspectRatio() {
        switch (DrawConfig.aspectRatioIndex) {
            case 0:
                layoutCanvas(1, 1);
                return;
            case 1:
                layoutCanvas(4, 5);
                return;
            case 2:
                layoutCanvas(3, 4);
                return;
            case 3:
                layoutCanvas(0, 0);
                return;
            case 4:
                layoutCanvas(5, 4);
                return;
            case 5:
                layoutCanvas(4, 3);
                return;
            case 6:
                layoutCanvas(2, 3);
                return;
            case 7:
                layoutCanvas(3, 2);
                return;
            case 8:
                layoutCanvas(9, 16);
                return;
            case 9:
                layoutCanvas(16, 9);
                return;
            case 10:
                layoutCanvas(1, 2);
                return;
            default:
                layoutCanvas(0, 0);
                return;
        }
    }

    /**
     * iconMode is set before updateSelectedIndex and before the bar is refilled. Mode 0 lists
     * backgrounds, 1 frame thumbnails, 3 layout icons, 5 border icons and 6 ratio icons; any other
     * mode leaves the bar empty.
     */
    public static void loadIconSet(int bgColor, int Mode) {
        HorizontalLayoutIcon.iconMode = Mode;
        iconBar.updateSelectedIndex();
        iconBar.removeAllViews();
        iconBar.setBackgroundColor(bgColor);
        iconScroll.setBackgroundColor(bgColor);
        // The icon id list is cleared together with the views so both stay in step.
        HorizontalLayoutIcon.iconResIds.clear();
        if (Mode == 0) {
            for (int i = 0; i < DrawConfig.backgroundIcons.length; i++) {
                iconBar.addIcon(DrawConfig.backgroundIcons[i]);
            }
        } else if (Mode == 1) {
            for (int i2 = 0; i2 < DrawConfig.frameThumbResIds.length; i2++) {
                iconBar.addIcon(DrawConfig.frameThumbResIds[i2]);
            }
        } else if (Mode == 3) {
            // Layout icons depend on how many photos are selected. Row selectedCount - 2 is used,
            // so one or no photo shows nothing, and two photos use row 0.
            DrawConfig.countSelected();
            if (DrawConfig.selectedCount > 1) {
                for (int i3 = 0; i3 < DrawConfig.layoutIcons[DrawConfig.selectedCount - 2].length; i3++) {
                    iconBar.addIcon(DrawConfig.layoutIcons[DrawConfig.selectedCount - 2][i3]);
                }
            }
        } else if (Mode != 5) {
            if (Mode == 6) {
                for (int i4 = 0; i4 < DrawConfig.ratioIcons.length; i4++) {
                    iconBar.addIcon(DrawConfig.ratioIcons[i4]);
                }
            }
        } else {
            DrawConfig.countSelected();
            // Border icons need at least one selected photo; free and auto modes use different
            // sets.
            if (DrawConfig.selectedCount >= 1) {
                if (DrawConfig.isFreeMode) {
                    for (int i5 = 0; i5 < DrawConfig.freeBorderIcons.length; i5++) {
                        iconBar.addIcon(DrawConfig.freeBorderIcons[i5]);
                    }
                    return;
                }
                for (int i6 = 0; i6 < DrawConfig.autoBorderIcons.length; i6++) {
                    iconBar.addIcon(DrawConfig.autoBorderIcons[i6]);
                }
            }
        }
    }

    /**
     * Rotates about the origin with filtering; Bitmap.createBitmap adjusts the result size, so a
     * 90-degree turn swaps width and height.
     */
    public Bitmap rotateBitmap(Bitmap original, int degrees) {
        int w = original.getWidth();
        int h = original.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(original, 0, 0, w, h, matrix, true);
    }

    /**
     * Fits a bitmap to the target width, keeping its aspect ratio, then crops extra height from
     * the bottom. It never enlarges a bitmap that is smaller than the target in both dimensions.
     * Example for 1080x1350: 2000x3000 scales to 1080x1620 and is cropped to 1080x1350, while
     * 2000x1200 becomes 1080x648.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        int originalWidth = bitmapToScale.getWidth();
        int originalHeight = bitmapToScale.getHeight();
        double widthRatio = originalWidth;
        double heightRatio = originalHeight;
        if (originalWidth < newWidth && originalHeight < newHeight) {
            return bitmapToScale;
        }
        if (originalWidth > newWidth) {
            // Scaled height = height * newWidth / width, rounded down. Example: 2000x2400 gives
            // 1296, which is within 10% of 1350, so it is stretched to 1350.
            originalHeight = (int) Math.floor(heightRatio / (widthRatio / ((double) newWidth)));
            // Snap to the target height when up to 10% short of it; a taller bitmap is cropped
            // next.
            if (originalHeight < newHeight && originalHeight * 1.1d >= newHeight) {
                originalHeight = newHeight;
            }
            bitmapToScale = Bitmap.createScaledBitmap(bitmapToScale, newWidth, originalHeight, false);
            originalWidth = newWidth;
        }
        // Also covers a bitmap no wider than the target but taller: it is cropped without scaling.
        if (originalHeight > newHeight) {
            bitmapToScale = Bitmap.createBitmap(bitmapToScale, 0, 0, originalWidth, newHeight);
        }
        return bitmapToScale;
    }

    /**
     * Looks up the file path in the "_data" column of a media content URI. A null cursor returns
     * null, and onActivityResult then falls back to the URI's own path.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = managedQuery(contentUri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    void reloadBackground() {
        // The old background is recycled before any new one is decoded, so only one is held at a
        // time.
        if (DrawConfig.backgroundBitmap != null) {
            DrawConfig.backgroundBitmap.recycle();
            DrawConfig.backgroundBitmap = null;
        }
        if (DrawConfig.backgroundIndex != 0) {
            DrawConfig.backgroundBitmap = BitmapFactory.decodeResource(getResources(), DrawConfig.backgroundResIds[DrawConfig.backgroundIndex]);
            DrawConfig.backgroundBitmap = Bitmap.createScaledBitmap(DrawConfig.backgroundBitmap, DrawConfig.canvasWidth, DrawConfig.canvasHeight, true);
        }
    }

    /**
     * Reloads every used cache slot from its stored path on a worker thread, showing a spinner
     * meanwhile. In finally, the spinner closes and a canvas reload is scheduled 100 ms later on
     * the UI thread. removeCallbacks first collapses repeated calls into one reload.
     */
    public void loadPhotos(Context context) {
        final ProgressDialog dialog = ProgressDialog.show(context, getResources().getString(R.string.str_photol), getResources().getString(R.string.str_loading));
        Log.v("MoveMode", "LoadImage");
        new Thread() {
            public void run() {
                try {
                    for (int i2 = 0; i2 < DrawConfig.cacheUsed.length; i2++) {
                        if (DrawConfig.cacheUsed[i2]) {
                            DrawConfig.bitmapCache[i2] = DrawConfig.loadPhoto(DrawConfig.cacheKeys[i2], false);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                    FingerDrawActivity.this.handler.removeCallbacks(FingerDrawActivity.this.refreshRunnable);
                    FingerDrawActivity.this.handler.postDelayed(FingerDrawActivity.this.refreshRunnable, 100);
                }
            }
        }.start();
    }

    /**
     * Turns the finished collage into the base photo of a decoration work: the photo toolbar
     * returns, icon mode is set to frames and workMode becomes 1. Collage photo rows (IconID 1001)
     * and 'tmp' rows are deleted, and the buffer restarts from a fresh header.
     */
    void enterDecorationMode() {
        Bitmap copy = null;
        try {
            copy = drawView.exportBitmap();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The previous base photo is recycled before the snapshot copy replaces it.
        if (DrawConfig.photoBitmap != null) {
            DrawConfig.photoBitmap.recycle();
            DrawConfig.photoBitmap = null;
        }
        DrawConfig.photoBitmap = Bitmap.createBitmap(copy, 0, 0, copy.getWidth(), copy.getHeight());
        DrawConfig.hasPhoto = true;
        this.photoTable = (TableLayout) findViewById(R.id.tblPhoto);
        this.photoTable.setVisibility(View.VISIBLE);
        this.photoTable = (TableLayout) findViewById(R.id.tblPhotoCollage);
        this.photoTable.setVisibility(View.GONE);
        loadIconSet(Color.WHITE, 1);
        DrawConfig.collageMode = false;
        AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE IconID = 1001");
        DrawConfig.workMode = 1;
        DrawConfig.frameIndex = 0;
        // Brush and auto mode restart at 0 for the decoration stage.
        drawView.penMode = 0;
        drawView.autoMode = 0;
        DrawConfig.drawCommands.delete(0, DrawConfig.drawCommands.length());
        appendDrawState();
        drawView.clearCanvas();
        DrawConfig.recycleBitmaps();
        AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp'");
        TextView titleLabel = (TextView) findViewById(R.id.txtWorksTitle);
        titleLabel.setText(R.string.str_decoration);
        titleLabel.setBackgroundColor(Color.rgb(0, 96, 48));
    }

    /**
     * Return only closes the dialog; Save stores the work and finishes the activity. The message
     * depends on whether this is a new drawing (editMode 0) or an edit.
     */
    void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setCancelable(false);
        builder.setTitle(null);
        if (DrawConfig.editMode == 0) {
            builder.setMessage(getResources().getString(R.string.str_drawfinish));
        } else {
            builder.setMessage(getResources().getString(R.string.str_modifyfinish));
        }
        builder.setNegativeButton(getResources().getString(R.string.str_return), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.str_Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FingerDrawActivity.this.saveWork();
                FingerDrawActivity.this.finish();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.str_SaveShare), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sharing runs after saving, because it reads the JPEG named by the fileName that
                // saveWorkToDb set.
                FingerDrawActivity.this.saveWork();
                FingerDrawActivity.this.shareImage();
                FingerDrawActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * On OK the collage becomes a decoration work, and a centered toast tells the user.
     */
    void showCollageFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setCancelable(false);
        builder.setTitle(null);
        builder.setMessage(getResources().getString(R.string.str_collagefinish));
        builder.setNegativeButton(getResources().getString(R.string.str_return), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FingerDrawActivity.this.enterDecorationMode();
                Toast pop = Toast.makeText(FingerDrawActivity.this.getApplicationContext(), FingerDrawActivity.this.getResources().getString(R.string.str_decoration), Toast.LENGTH_SHORT);
                pop.setGravity(Gravity.CENTER, 0, 0);
                pop.show();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result clears pickedIcon (-1 means nothing picked), so onRestart
        // does not place an icon.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (resultCode != RESULT_OK) {
            DrawConfig.pickedIcon = -1;
            return;
        }
        // Request code 2 returns a picked photo; other request codes are ignored.
        if (requestCode == 2) {
            this.photoUri = data.getData();
            String path = getRealPathFromUri(this.photoUri);
            if (path == null) {
                path = this.photoUri.getPath();
            }
            if (path != null) {
                DrawConfig.pickedPhotoPath = path;
                try {
                    // A negative slot index skips the photo. Otherwise an IconPOS record with
                    // IconID 1001 is added, and the bitmap is cached under its path so loadPhotos
                    // can reload it.
                    int array_index = DrawConfig.allocateSlot();
                    if (array_index >= 0) {
                        DrawConfig.insertIconRecord(path, 1001, 0, false);
                        DrawConfig.bitmapCache[array_index] = DrawConfig.loadPhoto(path, false);
                        DrawConfig.cacheKeys[array_index] = path;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DrawConfig.pickedIcon = -1;
            }
        }
    }

    @Override
    @SuppressLint({"FloatMath"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags start false: onRestart redraws only after a picker sets needsRefresh, and
        // onWindowFocusChanged sets up once.
        DrawConfig.needsRefresh = false;
        TouchState.isLoading = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Display metrics give the screen width; the canvas starts at full width until
        // layoutCanvas sizes it.
        DrawConfig.canvasWidth = dm.widthPixels;
        DrawConfig.screenWidth = DrawConfig.canvasWidth;
        // The title bar is hidden. It has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        Menu1Activity.showInterstitialAd();
        DrawConfig.initDirectories(this);
        iconScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        iconBar = (HorizontalLayoutIcon) findViewById(R.id.horizontalLayoutIcon1);
        // The icon bar starts filled with background icons; loadIconSet replaces them once the
        // window has focus.
        for (int i = 0; i < DrawConfig.backgroundIcons.length; i++) {
            iconBar.addIcon(DrawConfig.backgroundIcons[i]);
        }
        this.backColorView = (ImageView) findViewById(R.id.imgBackColor);
        this.buttons[0] = (ImageButton) findViewById(R.id.ImageButtonP0);
        this.buttons[1] = (ImageButton) findViewById(R.id.ImageButtonP1);
        this.buttons[2] = (ImageButton) findViewById(R.id.ImageButtonP2);
        this.buttons[3] = (ImageButton) findViewById(R.id.ImageButtonP3);
        this.buttons[4] = (ImageButton) findViewById(R.id.ImageButtonP4);
        this.buttons[5] = (ImageButton) findViewById(R.id.ImageButtonP5);
        this.buttons[6] = (ImageButton) findViewById(R.id.ImageButtonP6);
        this.buttons[7] = (ImageButton) findViewById(R.id.ImageButtonP7);
        this.buttons[8] = (ImageButton) findViewById(R.id.ImageButtonP8);
        this.buttons[9] = (ImageButton) findViewById(R.id.ImageButtonP9);
        this.buttons[10] = (ImageButton) findViewById(R.id.ImageButtonP10);
        this.buttons[11] = (ImageButton) findViewById(R.id.ImageButtonP11);
        this.buttons[12] = (ImageButton) findViewById(R.id.ImageButtonP12);
        this.buttons[13] = (ImageButton) findViewById(R.id.ImageButtonP13);
        // All later indexes are offsets from this palette count of 14.
        this.paletteSize = 14;
        this.buttons[this.paletteSize] = (ImageButton) findViewById(R.id.imageButton8);
        this.buttons[this.paletteSize + 1] = (ImageButton) findViewById(R.id.imageButton9);
        this.buttons[this.paletteSize + 2] = (ImageButton) findViewById(R.id.ImageButton08);
        this.buttons[this.paletteSize + 3] = (ImageButton) findViewById(R.id.imageButton10);
        this.buttons[this.paletteSize + 4] = (ImageButton) findViewById(R.id.imageButton11);
        this.buttons[this.paletteSize + 5] = (ImageButton) findViewById(R.id.imageButton12);
        this.buttons[this.paletteSize + 6] = (ImageButton) findViewById(R.id.imageButton13);
        this.buttons[this.paletteSize + 7] = (ImageButton) findViewById(R.id.imageButton34);
        for (this.index = this.paletteSize + 1; this.index <= this.paletteSize + 7; this.index++) {
            this.buttons[this.index].setBackgroundResource(this.widthIcons[this.index - (this.paletteSize + 1)]);
        }
        // The starting highlight is width button paletteSize + 4, matching width 12.
        this.buttons[this.paletteSize + 4].setBackgroundResource(this.selectedWidthIcons[3]);
        this.buttons[this.paletteSize + 8] = (ImageButton) findViewById(R.id.imageButton14);
        this.buttons[this.paletteSize + 9] = (ImageButton) findViewById(R.id.imageButton15);
        this.buttons[this.paletteSize + 10] = (ImageButton) findViewById(R.id.imageButton16);
        this.buttons[this.paletteSize + 11] = (ImageButton) findViewById(R.id.imageButton18);
        this.buttons[this.paletteSize + 12] = (ImageButton) findViewById(R.id.ImageButton05);
        this.buttons[this.paletteSize + 13] = (ImageButton) findViewById(R.id.ImageButton04);
        this.buttons[this.paletteSize + 14] = (ImageButton) findViewById(R.id.ImageButton03);
        this.buttons[this.paletteSize + 15] = (ImageButton) findViewById(R.id.ImageButton02);
        this.buttons[this.paletteSize + 16] = (ImageButton) findViewById(R.id.ImageButton01);
        for (this.index = this.paletteSize + 12; this.index <= this.paletteSize + 16; this.index++) {
            this.buttons[this.index].setBackgroundResource(this.widthIcons[this.index - (this.paletteSize + 12)]);
        }
        this.buttons[this.paletteSize + 13].setBackgroundResource(this.selectedWidthIcons[2]);
        this.buttons[this.paletteSize + 17] = (ImageButton) findViewById(R.id.imageButton19);
        this.buttons[this.paletteSize + 18] = (ImageButton) findViewById(R.id.imgBrush1);
        this.buttons[this.paletteSize + 19] = (ImageButton) findViewById(R.id.imgBrush2);
        this.buttons[this.paletteSize + 20] = (ImageButton) findViewById(R.id.imgBrush3);
        this.buttons[this.paletteSize + 21] = (ImageButton) findViewById(R.id.imgBrush4);
        this.buttons[this.paletteSize + 22] = (ImageButton) findViewById(R.id.imgBrush5);
        this.buttons[this.paletteSize + 23] = (ImageButton) findViewById(R.id.imgBrush6);
        this.buttons[this.paletteSize + 24] = (ImageButton) findViewById(R.id.imgBrush7);
        this.buttons[this.paletteSize + 25] = (ImageButton) findViewById(R.id.imgBrush8);
        this.buttons[this.paletteSize + 26] = (ImageButton) findViewById(R.id.imgBrush9);
        this.buttons[this.paletteSize + 27] = (ImageButton) findViewById(R.id.imgBrush10);
        this.buttons[this.paletteSize + 28] = (ImageButton) findViewById(R.id.imgbtnEraser1);
        this.buttons[this.paletteSize + 29] = (ImageButton) findViewById(R.id.ImageButton07);
        this.buttons[this.paletteSize + 30] = (ImageButton) findViewById(R.id.imgbtnTrash1);
        this.lastButton = (ImageButton) findViewById(R.id.imgbtnUndo1);
        this.lastButton.setOnClickListener(this.buttonClick);
        this.lastButton = (ImageButton) findViewById(R.id.imgbtnPhotoOK);
        this.lastButton.setOnClickListener(this.buttonClick);
        this.lastButton = (ImageButton) findViewById(R.id.imgbtnPhotoBg);
        this.lastButton.setOnClickListener(this.buttonClick);
        this.lastButton = (ImageButton) findViewById(R.id.imgbtnRatio);
        this.lastButton.setOnClickListener(this.buttonClick);
        this.lastButton = (ImageButton) findViewById(R.id.imgbtnPhotoAdd);
        this.lastButton.setOnClickListener(this.buttonClick);
        this.lastButton = (ImageButton) findViewById(R.id.imgbtnBorderType);
        this.lastButton.setOnClickListener(this.buttonClick);
        this.lastButton = (ImageButton) findViewById(R.id.imgbtnPhotoAuto);
        // In free mode the auto layout button's row is hidden and never gets a listener.
        if (DrawConfig.isFreeMode) {
            ((LinearLayout) findViewById(R.id.layPhotoAuto)).setVisibility(View.GONE);
        } else {
            this.lastButton.setOnClickListener(this.buttonClick);
        }
        this.lastButton = (ImageButton) findViewById(R.id.imgbtnStampDel);
        this.lastButton.setOnClickListener(this.buttonClick);
        this.sealIntent = new Intent(this, SealActivity.class);
        this.textIntent = new Intent(this, TextActivity.class);
        this.multiPhotoIntent = new Intent(this, MultiPhotoSelectActivity.class);
        this.optionLayout = (LinearLayout) findViewById(R.id.LayoutStroke);
        // Option panels and the tool row swallow touches so they do not draw on the canvas below.
        this.optionLayout.setOnTouchListener(this.blockTouch);
        this.optionLayout = (LinearLayout) findViewById(R.id.layBrush);
        this.optionLayout.setOnTouchListener(this.blockTouch);
        this.optionLayout = (LinearLayout) findViewById(R.id.layPen);
        this.optionLayout.setOnTouchListener(this.blockTouch);
        this.toolRow = (TableRow) findViewById(R.id.tableRow5);
        this.toolRow.setOnTouchListener(this.blockTouch);
        // Every slot, 0 to 44, must be filled above, since each one gets the listener here.
        for (this.index = 0; this.index < this.buttons.length; this.index++) {
            this.buttons[this.index].setOnClickListener(this.toolClick);
        }
        this.penScroll = (ScrollView) findViewById(R.id.svPen);
        drawView = (DrawMyView) findViewById(R.id.drawMyView1);
        DrawConfig.drawView = drawView;
        // Canvas touches first close any open panel, then reach drawView's own handling.
        drawView.setOnTouchListener(this.hideMenuTouch);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefsEditor = this.prefs.edit();
        // The brush panel button starts marked as selected.
        this.buttons[this.paletteSize + 17].setBackgroundResource(R.drawable.selbrusha);
        int selectedBrush;
        // Same penMode-to-button mapping as toolClick: modes 8, 10 and 11 use the last three brush
        // buttons, and other modes use base + penMode.
        if (drawView.penMode == 8) {
            selectedBrush = this.paletteSize + 18 + 7;
        } else if (drawView.penMode == 10) {
            selectedBrush = this.paletteSize + 18 + 8;
        } else if (drawView.penMode == 11) {
            selectedBrush = this.paletteSize + 18 + 9;
        } else {
            selectedBrush = drawView.penMode + this.paletteSize + 18;
        }
        for (this.index = this.paletteSize + 18; this.index <= this.paletteSize + 18 + 9; this.index++) {
            this.buttons[this.index].setBackgroundResource(this.brushIcons[this.index - (this.paletteSize + 18)]);
        }
        this.buttons[selectedBrush].setBackgroundResource(this.selectedBrushIcons[selectedBrush - (this.paletteSize + 18)]);
        // Only a new work reads saved defaults. Free mode defaults to background 1 and ratio 3
        // (fill); auto mode to background 0 and ratio 0 (1:1). The buffer is emptied before the
        // header is written.
        if (DrawConfig.editMode == 0) {
            if (DrawConfig.isFreeMode) {
                DrawConfig.freeBorderType = this.prefs.getInt("Free_Border_Type", 0);
                DrawConfig.backgroundIndex = this.prefs.getInt("FreeBackgroundIndex", 1);
                DrawConfig.aspectRatioIndex = this.prefs.getInt("FreeAspectRatioIndex", 3);
            } else {
                DrawConfig.autoBorderType = this.prefs.getInt("Auto_Border_Type", 0);
                DrawConfig.backgroundIndex = this.prefs.getInt("AutoBackgroundIndex", 0);
                DrawConfig.aspectRatioIndex = this.prefs.getInt("AutoAspectRatioIndex", 0);
                DrawConfig.autoLayoutIndex = 0;
            }
            DrawConfig.frameIndex = 0;
            DrawConfig.drawCommands.delete(0, DrawConfig.drawCommands.length());
        }
        // Every session begins its buffer with the header; in edit mode it follows whatever the
        // buffer already holds.
        appendDrawState();
    }

    @Override
    @SuppressLint({"FloatMath"})
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once per instance, because view heights are only known after layout.
        // TouchState.isLoading, reset in onCreate, guards later focus changes.
        if (!TouchState.isLoading) {
            DrawConfig.viewHeight = drawView.getHeight();
            DrawConfig.canvasHeight = DrawConfig.viewHeight;
            TouchState.rotation = 0.0f;
            // The tool row's height must be measured before applyAspectRatio, which subtracts it.
            topBarHeight = ((TableRow) findViewById(R.id.tableRow5)).getHeight();
            applyAspectRatio();
            TouchState.isLoading = true;
            // Any workMode other than 0 sets up the base photo after the canvas size is known.
            if (DrawConfig.workMode != 0) {
                prepareEdit();
            }
            // Collage mode shows the collage toolbar, uses stamp mode 9 and shows backgrounds, and
            // reloads photos if the selection changed.
            if (DrawConfig.collageMode) {
                ((TableLayout) findViewById(R.id.tblPhoto)).setVisibility(View.GONE);
                ((TableLayout) findViewById(R.id.tblPhotoCollage)).setVisibility(View.VISIBLE);
                DrawConfig.pickedIcon = -1;
                drawView.penMode = 9;
                HorizontalLayoutIcon.iconMode = 0;
                loadIconSet(Color.WHITE, 0);
                if (DrawConfig.photosChanged) {
                    DrawConfig.photosChanged = false;
                    loadPhotos(this);
                }
            } else {
                ((TableLayout) findViewById(R.id.tblPhoto)).setVisibility(View.VISIBLE);
                ((TableLayout) findViewById(R.id.tblPhotoCollage)).setVisibility(View.GONE);
                loadIconSet(Color.WHITE, 1);
            }
            // Edit mode retitles the screen and replays the loaded commands onto the canvas.
            if (DrawConfig.editMode == 1) {
                TextView titleLabel = (TextView) findViewById(R.id.txtWorksTitle);
                titleLabel.setText(R.string.str_photomodify);
                titleLabel.setBackgroundColor(Color.rgb(0, 96, 48));
                try {
                    drawView.redraw();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared buffer and base photo are cleared so the next session starts empty.
        DrawConfig.drawCommands.delete(0, DrawConfig.drawCommands.length());
        DrawConfig.hasPhoto = false;
        if (DrawConfig.photoBitmap != null) {
            DrawConfig.photoBitmap.recycle();
            DrawConfig.photoBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks before leaving, and on OK it drops this session's unsaved
        // icon rows.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setCancelable(false);
        builder.setTitle(null);
        if (DrawConfig.editMode == 0) {
            builder.setMessage(getResources().getString(R.string.str_drawnotfinish));
        } else {
            builder.setMessage(getResources().getString(R.string.str_modifynotfinish));
        }
        builder.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp'");
                dialog.dismiss();
                FingerDrawActivity.this.finish();
            }
        });
        builder.show();
        // Returning true consumes the back key, so the screen closes only through the dialog's OK.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when a picker screen set needsRefresh, and clears it so the work is done once.
        if (DrawConfig.needsRefresh) {
            DrawConfig.needsRefresh = false;
            if (!DrawConfig.collageMode) {
                // pickedIcon -1 means nothing was chosen, so the brush from before stamp or text
                // mode is restored. Otherwise the picked icon is recorded and the brush panel
                // button's marking is reset.
                if (DrawConfig.pickedIcon == -1) {
                    drawView.penMode = drawView.previousPenMode;
                } else {
                    try {
                        DrawConfig.insertIconRecord("", DrawConfig.pickedIcon, 0, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    DrawConfig.pickedIcon = -1;
                    this.buttons[this.paletteSize + 17].setBackgroundResource(R.drawable.brusha);
                }
            }
            try {
                // A changed photo selection clears the canvas and reloads all photos, which ends
                // in reloadCanvas; otherwise the canvas is repainted from the buffer.
                if (DrawConfig.photosChanged) {
                    DrawConfig.photosChanged = false;
                    drawView.clearCanvas();
                    loadPhotos(this);
                } else {
                    drawView.redraw();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
