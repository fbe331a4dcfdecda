/*
 * Holds the drawing screen's shared state in static fields, along with helpers that turn photos,
 * stickers and typed text into bitmaps and into rows of the IconPOS table under Filename 'tmp'. A
 * 19-slot bitmap cache, made of three parallel arrays, records which photos are picked.
 * countSelected, insertTemplate and insertIconRow place every used slot into a cell of the grid
 * table that has as many cells as photos. insertIconRecord and rebuildAll place single items at
 * the canvas centre instead. Each new row takes its number from nextIconId and is appended to
 * drawCommands as "I<n>", and insertTemplate and rebuildAll finish with drawView.redraw.
 */
package your.leellc.sticker.draw;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.io.File;
import java.io.IOException;

public class DrawConfig {
    /**
     * dataDirectory and sharedDirectory start empty and are set by initDirectories, either under
     * external storage or under the app's files directory.
     */
    public static String              dataDirectory            = "";
    public static String              sharedDirectory          = "";
    /**
     * screenWidth and viewHeight are the divisors in the sample-factor sums of loadPhoto and
     * computeLayoutSize, and screenWidth / 4 becomes the longer side of a new sticker. Both must
     * be set to positive sizes before any photo or sticker is added.
     */
    public static int                 screenWidth;
    public static int                 viewHeight;
    public static int                 spacingX;
    public static int                 spacingY;
    public static int                 borderWidth;
    public static int                 cellCount;
    public static int                 rowCount;
    public static int                 columnCount;
    public static int                 cellWidth;
    public static int                 cellHeight;
    public static int                 maxCells;
    public static int                 lastIndex;
    public static String              lastDirectory;
    public static MultiPhotoSelectActivity.SelectListener
                                      selectListener;
    public static int                 tempValue;
    public static int                 counter                  = 0;
    /**
     * textBorder is passed to createTextBitmap as its outline switch, so the white outline is
     * drawn while it is nonzero. insertIconRecord also writes it into the AutoZoomPercent column
     * of every text row.
     */
    public static int                 textBorder               = 100;
    public static boolean             hasPendingChange;
    public static int                 pendingCount;

    /**
     * autoBorderIcons has four entries and freeBorderIcons two, so an index into them must stay
     * within 0 to 3 and 0 to 1.
     */
    public static int[]               autoBorderIcons              = { R.drawable.gridtypea, R.drawable.gridtypeb, R.drawable.gridtypec, R.drawable.gridtyped };
    public static int[]               freeBorderIcons           = { R.drawable.gridtypef, R.drawable.gridtypeg };

    public static String              fontPath                  = "";
    public static int                 selectedCount             = 0;
    /**
     * fontFaces and fontStyles combine into 16 fonts. A font number f picks fontFaces[f / 4] and
     * fontStyles[f % 4], so valid numbers are 0 to 15. For example, 6 gives MONOSPACE with
     * BOLD_ITALIC.
     */
    public static Typeface[]          fontFaces                 = new Typeface[] { Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF };
    public static int[]               fontStyles                = new int[] { Typeface.NORMAL, Typeface.BOLD, Typeface.BOLD_ITALIC, Typeface.ITALIC };
    /**
     * Starts under the external storage root; initDirectories replaces it with dataDirectory plus
     * "/background", so it follows whichever data folder was chosen.
     */
    public static String              backgroundDirectory       = Environment.getExternalStorageDirectory() + "/PhotoDrawStamp/background";                                   // 背景画像格納先
    public static boolean             isRunning                 = false;
    /**
     * insertIconRecord places every new text, file or sticker row at half of canvasWidth and half
     * of canvasHeight, so both must be set before an item is added.
     */
    public static int                 canvasWidth;
    public static int                 canvasHeight;
    /**
     * insertIconRow and insertIconRecord each add one "I<n>\n" line here, with n taken from
     * nextIconId. The buffer therefore lists the new icon numbers in the order the rows were
     * inserted.
     */
    public static StringBuffer        drawCommands              = new StringBuffer();
    public static String              lastTag                   = "";

    public static boolean             isBusy;
    public static int                 cursorPosition;
    /**
     * drawView must be set before insertTemplate or rebuildAll runs, because both end by calling
     * its redraw.
     */
    public static DrawMyView          drawView;
    public static int                 tempCount;
    public static String              tempName;
    /**
     * insertIconRecord sets iconTag to the new row's "I<n>" when it is called with _emphasis true,
     * and resets it to "" otherwise.
     */
    public static String              iconTag                   = "";

    public static boolean             isInitialized;
    public static int                 activeIndex;
    public static String              activeName;
    public static SparseBooleanArray  selectedMap;
    public static int                 xShift                    = 0;
    public static int                 yShift                    = 0;
    public static int                 rotationDeg               = 0;
    public static int                 zoomPercent               = 0;
    public static int                 scaleFactor               = 0;
    public static int                 alignMode                 = 0;
    public static int                 colorMode;
    public static int                 savedIndex;
    public static int                 savedCount;
    public static String              savedName;
    /**
     * insertTemplate gives this value to the margin, the gap, both or neither, depending on the
     * border type it is passed.
     */
    public static int                 defaultOffset             = 10;
    public static String              photoRotated               = "false";
    public static int                 frameIndex;                                        // chosen frame, AppUID BorderIndex
    public static Bitmap              frameBitmap;
    public static int                 backgroundIndex;
    public static Bitmap              backgroundBitmap;
    public static boolean             hasPhoto;                                          // the work has a photo
    public static Bitmap              photoBitmap;
    public static String              fileName;                                          // the work's file name, pic<n>
    public static int                 recordId;                                          // AppUID _id
    public static int                 editMode;                                          // 1 = modifying a saved work
    public static int                 workMode;
    public static boolean             isFreeMode;
    public static boolean             collageMode;
    public static int                 autoLayoutIndex;                                   // chosen grid template
    public static int                 pickedIcon                = -1;                    // -1 none, 1000 text, else a sticker index
    public static int                 pickerMode;                                        // 0 stickers, 1 frames, else backgrounds
    public static int                 freeBorderType;
    public static int                 autoBorderType;
    public static int                 aspectRatioIndex;
    public static int                 screenHeight;
    public static String              pickedPhotoPath;                                   // a picked photo's path
    public static String              labelText;
    public static String              savedText;
    public static int                 moveIconType;
    public static String              activeIconKey             = "";
    public static String              selectedText;
    public static int                 selectedColor;
    public static int                 selectedFont;
    public static int                 selectedZoom;
    public static boolean             needsRefresh;
    public static boolean             photosChanged;
    public static boolean             freshPhoto;

    /**
     * gridTableN lists the layouts for N photos, and every layout has exactly N rows, one per
     * cell, each holding the six values named in the comment beside it. gridTable1's only cell
     * covers X 0 to 36 and Y 0 to 36; the cells of the other tables share out that same span.
     * insertIconRow picks the table by photo count, the layout by _layoutNum and the row by slot
     * counter, then hands the six values to LayoutCalculator.computeBounds.
     */
    public static int[][][]           gridTable1                = {                                                                                 // 座標テーブル
            {
                    { 11, 11, 0, 36, 0, 36 }                                                                                                // 位置,分割,X,幅,Y,高さ
            } };

    /**
     * Two layouts. The first stacks two 36-wide cells of height 18 at Y 0 and 18; the second sets
     * two 18-wide, 36-high cells side by side at X 0 and 18.
     */
    public static int[][][]           gridTable2                = {                                                                                 // テーブル2
            {
                      { 11, 21, 0, 36, 0, 18 },
                      { 21, 21, 0, 36, 18, 18 } },
            {
                      { 11, 12, 0, 18, 0, 36 },
                      { 12, 12, 18, 18, 0, 36 } } };

    /**
     * Six layouts of three cells each, so _layoutNum may be 0 to 5 when three photos are picked.
     * The last two differ only in whether the lower row splits 24 and 12 or 12 and 24.
     */
    public static int[][][]           gridTable3                = {                                                                                 // テーブル3
            {
                      { 11, 12, 0, 18, 0, 36 },
                      { 12, 22, 18, 18, 0, 18 },
                      { 22, 22, 18, 18, 18, 18 } },
            {
                      { 11, 22, 0, 18, 0, 18 },
                      { 21, 22, 0, 18, 18, 18 },
                      { 12, 12, 18, 18, 0, 36 } },
            {
                      { 11, 22, 0, 18, 0, 18 },
                      { 12, 22, 18, 18, 0, 18 },
                      { 21, 21, 0, 36, 18, 18 } },
            {
                      { 11, 21, 0, 36, 0, 18 },
                      { 21, 22, 0, 18, 18, 18 },
                      { 22, 22, 18, 18, 18, 18 } },
            {
                      { 11, 21, 0, 36, 0, 18 },
                      { 21, 22, 0, 24, 18, 18 },
                      { 22, 22, 24, 12, 18, 18 } },
            {
                      { 11, 21, 0, 36, 0, 18 },
                      { 21, 22, 0, 12, 18, 18 },
                      { 22, 22, 12, 24, 18, 18 } } };

    /**
     * Six layouts of four cells each, so _layoutNum may be 0 to 5 for four photos; the first is a
     * plain two by two split of 18-unit cells.
     */
    public static int[][][]           gridTable4                = {                                                                                 // テーブル4
            {
                      { 11, 22, 0, 18, 0, 18 },
                      { 12, 22, 18, 18, 0, 18 },
                      { 21, 22, 0, 18, 18, 18 },
                      { 22, 22, 18, 18, 18, 18 } },
            {
                      { 11, 21, 0, 36, 0, 18 },
                      { 21, 23, 0, 12, 18, 18 },
                      { 22, 23, 12, 12, 18, 18 },
                      { 23, 23, 24, 12, 18, 18 } },
            {
                      { 11, 22, 0, 12, 0, 18 },
                      { 12, 22, 12, 24, 0, 18 },
                      { 21, 22, 0, 24, 18, 18 },
                      { 22, 22, 24, 12, 18, 18 } },
            {
                      { 11, 12, 0, 18, 0, 36 },
                      { 12, 32, 18, 18, 0, 12 },
                      { 22, 32, 18, 18, 12, 12 },
                      { 32, 32, 18, 18, 24, 12 } },
            {
                      { 11, 23, 0, 12, 0, 18 },
                      { 12, 23, 12, 12, 0, 18 },
                      { 13, 23, 24, 12, 0, 18 },
                      { 21, 21, 0, 36, 18, 18 } },
            {
                      { 11, 22, 0, 24, 0, 18 },
                      { 12, 22, 24, 12, 0, 18 },
                      { 21, 22, 0, 12, 18, 18 },
                      { 22, 22, 12, 24, 18, 18 } } };

    /**
     * Seven layouts of five cells each, so _layoutNum may be 0 to 6 for five photos.
     */
    public static int[][][]           gridTable5                = {                                                                                 // テーブル5
            {
                      { 11, 23, 0, 12, 0, 18 },
                      { 12, 23, 12, 12, 0, 18 },
                      { 13, 23, 24, 12, 0, 18 },
                      { 21, 22, 0, 18, 18, 18 },
                      { 22, 22, 18, 18, 18, 18 } },
            {
                      { 11, 22, 0, 18, 0, 18 },
                      { 21, 22, 0, 18, 18, 18 },
                      { 12, 32, 18, 18, 0, 12 },
                      { 22, 32, 18, 18, 12, 12 },
                      { 32, 32, 18, 18, 24, 12 } },
            {
                      { 11, 23, 0, 12, 0, 24 },
                      { 12, 23, 12, 12, 0, 12 },
                      { 13, 23, 24, 12, 0, 12 },
                      { 21, 22, 0, 12, 24, 12 },
                      { 22, 22, 12, 24, 12, 24 } },
            {
                      { 11, 22, 0, 12, 0, 12 },
                      { 12, 22, 12, 24, 0, 12 },
                      { 21, 22, 0, 24, 12, 24 },
                      { 22, 32, 24, 12, 12, 12 },
                      { 32, 32, 24, 12, 24, 12 } },
            {
                      { 11, 22, 0, 12, 0, 12 },
                      { 12, 22, 12, 24, 0, 12 },
                      { 21, 22, 0, 12, 12, 24 },
                      { 22, 32, 12, 24, 12, 12 },
                      { 32, 32, 12, 24, 24, 12 } },
            {
                      { 11, 22, 0, 18, 0, 18 },
                      { 12, 22, 18, 18, 0, 18 },
                      { 21, 23, 0, 12, 18, 18 },
                      { 22, 23, 12, 12, 18, 18 },
                      { 23, 23, 24, 12, 18, 18 } },
            {
                      { 11, 22, 0, 24, 0, 12 },
                      { 12, 23, 24, 12, 0, 24 },
                      { 21, 23, 0, 12, 12, 24 },
                      { 22, 33, 12, 12, 12, 12 },
                      { 32, 32, 12, 24, 24, 12 } } };

    /**
     * Eight layouts of six cells each, so _layoutNum may be 0 to 7 for six photos; the first is
     * two columns of three 12-high cells.
     */
    public static int[][][]           gridTable6                = {                                                                                 // テーブル6
            {
                      { 11, 32, 0, 18, 0, 12 },
                      { 21, 32, 0, 18, 12, 12 },
                      { 31, 32, 0, 18, 24, 12 },
                      { 12, 32, 18, 18, 0, 12 },
                      { 22, 32, 18, 18, 12, 12 },
                      { 32, 32, 18, 18, 24, 12 } },
            {
                      { 11, 32, 0, 12, 0, 12 },
                      { 12, 32, 12, 24, 0, 12 },
                      { 21, 32, 0, 24, 12, 12 },
                      { 22, 32, 24, 12, 12, 12 },
                      { 31, 32, 0, 12, 24, 12 },
                      { 32, 32, 12, 24, 24, 12 } },
            {
                      { 11, 22, 0, 24, 0, 24 },
                      { 12, 32, 24, 12, 0, 12 },
                      { 22, 32, 24, 12, 12, 12 },
                      { 21, 23, 0, 12, 24, 12 },
                      { 22, 23, 12, 12, 24, 12 },
                      { 33, 33, 24, 12, 24, 12 } },
            {
                      { 11, 32, 0, 12, 0, 12 },
                      { 21, 32, 0, 12, 12, 12 },
                      { 31, 32, 0, 12, 24, 12 },
                      { 12, 22, 12, 24, 0, 24 },
                      { 22, 23, 12, 12, 24, 12 },
                      { 23, 23, 24, 12, 24, 12 } },
            {
                      { 11, 23, 0, 12, 0, 12 },
                      { 12, 33, 12, 12, 0, 12 },
                      { 13, 33, 24, 12, 0, 12 },
                      { 21, 22, 0, 12, 12, 24 },
                      { 22, 32, 12, 24, 12, 12 },
                      { 32, 32, 12, 24, 24, 12 } },
            {
                      { 11, 32, 0, 12, 0, 12 },
                      { 21, 32, 0, 12, 12, 12 },
                      { 31, 32, 0, 12, 24, 12 },
                      { 12, 32, 12, 24, 0, 12 },
                      { 22, 32, 12, 24, 12, 12 },
                      { 32, 32, 12, 24, 24, 12 } },
            {
                      { 11, 32, 0, 24, 0, 12 },
                      { 12, 22, 24, 12, 0, 24 },
                      { 21, 33, 0, 12, 12, 12 },
                      { 22, 33, 12, 12, 12, 12 },
                      { 31, 32, 0, 12, 24, 12 },
                      { 32, 32, 12, 24, 24, 12 } },
            {
                      { 11, 31, 0, 36, 0, 12 },
                      { 21, 32, 0, 18, 12, 12 },
                      { 22, 32, 18, 18, 12, 12 },
                      { 31, 33, 0, 12, 24, 12 },
                      { 32, 33, 12, 12, 24, 12 },
                      { 33, 33, 24, 12, 24, 12 } } };

    /**
     * Seven layouts of seven cells each, so _layoutNum may be 0 to 6 for seven photos.
     */
    public static int[][][]           gridTable7                = {                                                                                 // テーブル7
            {
                      { 11, 32, 0, 18, 0, 12 },
                      { 12, 32, 18, 18, 0, 12 },
                      { 21, 32, 0, 18, 12, 12 },
                      { 22, 32, 18, 18, 12, 12 },
                      { 31, 33, 0, 12, 24, 12 },
                      { 32, 33, 12, 12, 24, 12 },
                      { 33, 33, 24, 12, 24, 12 } },
            {
                      { 11, 33, 0, 12, 0, 12 },
                      { 12, 33, 12, 12, 0, 12 },
                      { 13, 33, 24, 12, 0, 12 },
                      { 21, 32, 0, 12, 12, 12 },
                      { 22, 32, 12, 24, 12, 12 },
                      { 31, 32, 0, 12, 24, 12 },
                      { 32, 32, 12, 24, 24, 12 } },
            {
                      { 11, 33, 0, 12, 0, 12 },
                      { 12, 33, 12, 12, 0, 12 },
                      { 13, 33, 24, 12, 0, 12 },
                      { 21, 31, 0, 36, 12, 12 },
                      { 31, 33, 0, 12, 24, 12 },
                      { 32, 33, 12, 12, 24, 12 },
                      { 33, 33, 24, 12, 24, 12 } },
            {
                      { 11, 33, 0, 12, 0, 12 },
                      { 21, 33, 0, 12, 12, 12 },
                      { 31, 33, 0, 12, 24, 12 },
                      { 12, 23, 12, 12, 0, 18 },
                      { 13, 23, 24, 12, 0, 18 },
                      { 22, 23, 12, 12, 18, 18 },
                      { 23, 23, 24, 12, 18, 18 } },
            {
                      { 11, 23, 0, 12, 0, 12 },
                      { 12, 23, 12, 12, 0, 12 },
                      { 13, 33, 24, 12, 0, 12 },
                      { 21, 23, 0, 12, 12, 24 },
                      { 22, 23, 12, 12, 12, 24 },
                      { 23, 33, 24, 12, 12, 12 },
                      { 33, 33, 24, 12, 24, 12 } },
            {
                      { 11, 32, 0, 18, 0, 12 },
                      { 12, 32, 18, 18, 0, 12 },
                      { 21, 33, 0, 12, 12, 12 },
                      { 22, 33, 12, 12, 12, 12 },
                      { 23, 33, 24, 12, 12, 12 },
                      { 31, 32, 0, 18, 24, 12 },
                      { 32, 32, 18, 18, 24, 12 } },
            {
                      { 11, 32, 0, 24, 0, 12 },
                      { 12, 32, 24, 12, 0, 12 },
                      { 21, 33, 0, 12, 12, 12 },
                      { 22, 33, 12, 12, 12, 12 },
                      { 23, 33, 24, 12, 12, 12 },
                      { 31, 32, 0, 12, 24, 12 },
                      { 32, 32, 12, 24, 24, 12 } } };

    /**
     * Six layouts of eight cells each, so _layoutNum may be 0 to 5 for eight photos. The fifth
     * uses four rows of height 9 across two 18-wide columns.
     */
    public static int[][][]           gridTable8                = {                                                                                 // テーブル8
            {
                      { 11, 32, 0, 18, 0, 12 },
                      { 12, 32, 18, 18, 0, 12 },
                      { 21, 33, 0, 12, 12, 12 },
                      { 22, 33, 12, 12, 12, 12 },
                      { 23, 33, 24, 12, 12, 12 },
                      { 31, 33, 0, 12, 24, 12 },
                      { 32, 33, 12, 12, 24, 12 },
                      { 33, 33, 24, 12, 24, 12 } },
            {
                      { 11, 33, 0, 12, 0, 12 },
                      { 12, 33, 12, 12, 0, 12 },
                      { 13, 33, 24, 12, 0, 12 },
                      { 21, 32, 0, 12, 12, 12 },
                      { 22, 32, 12, 24, 12, 12 },
                      { 31, 33, 0, 12, 24, 12 },
                      { 32, 33, 12, 12, 24, 12 },
                      { 33, 33, 24, 12, 24, 12 } },
            {
                      { 11, 33, 0, 12, 0, 12 },
                      { 12, 33, 12, 12, 0, 12 },
                      { 13, 33, 24, 12, 0, 12 },
                      { 21, 32, 0, 18, 12, 12 },
                      { 22, 32, 18, 18, 12, 12 },
                      { 31, 33, 0, 12, 24, 12 },
                      { 32, 33, 12, 12, 24, 12 },
                      { 33, 33, 24, 12, 24, 12 } },
            {
                      { 11, 33, 0, 12, 0, 12 },
                      { 21, 33, 0, 12, 12, 12 },
                      { 31, 33, 0, 12, 24, 12 },
                      { 12, 23, 12, 12, 0, 18 },
                      { 22, 23, 12, 12, 18, 18 },
                      { 13, 33, 24, 12, 0, 12 },
                      { 23, 33, 24, 12, 12, 12 },
                      { 33, 33, 24, 12, 24, 12 } },
            {
                      { 11, 42, 0, 18, 0, 9 },
                      { 21, 42, 0, 18, 9, 9 },
                      { 31, 42, 0, 18, 18, 9 },
                      { 41, 42, 0, 18, 27, 9 },
                      { 12, 42, 18, 18, 0, 9 },
                      { 22, 42, 18, 18, 9, 9 },
                      { 32, 42, 18, 18, 18, 9 },
                      { 42, 42, 18, 18, 27, 9 } },
            {
                      { 11, 42, 0, 24, 0, 9 },
                      { 12, 42, 24, 12, 0, 9 },
                      { 21, 42, 0, 12, 9, 9 },
                      { 22, 42, 12, 24, 9, 9 },
                      { 31, 42, 0, 24, 18, 9 },
                      { 32, 42, 24, 12, 18, 9 },
                      { 41, 42, 0, 12, 27, 9 },
                      { 42, 42, 12, 24, 27, 9 } } };

    /**
     * Six layouts of nine cells each, so _layoutNum may be 0 to 5 for nine photos; the first is a
     * three by three split of 12-unit cells.
     */
    public static int[][][]           gridTable9                = {                                                                                 // テーブル9
            {
                      { 11, 33, 0, 12, 0, 12 },
                      { 12, 33, 12, 12, 0, 12 },
                      { 13, 33, 24, 12, 0, 12 },
                      { 21, 33, 0, 12, 12, 12 },
                      { 22, 33, 12, 12, 12, 12 },
                      { 23, 33, 24, 12, 12, 12 },
                      { 31, 33, 0, 12, 24, 12 },
                      { 32, 33, 12, 12, 24, 12 },
                      { 33, 33, 24, 12, 24, 12 } },
            {
                      { 11, 43, 0, 12, 0, 9 },
                      { 12, 43, 12, 12, 0, 9 },
                      { 13, 43, 24, 12, 0, 9 },
                      { 21, 42, 0, 18, 9, 9 },
                      { 22, 42, 18, 18, 9, 9 },
                      { 31, 42, 0, 18, 18, 9 },
                      { 32, 42, 18, 18, 18, 9 },
                      { 41, 42, 0, 18, 27, 9 },
                      { 42, 42, 18, 18, 27, 9 } },
            {
                      { 11, 43, 0, 12, 0, 9 },
                      { 12, 43, 12, 12, 0, 9 },
                      { 13, 43, 24, 12, 0, 9 },
                      { 21, 32, 0, 18, 9, 18 },
                      { 22, 42, 18, 18, 9, 9 },
                      { 32, 42, 18, 18, 18, 9 },
                      { 31, 33, 0, 12, 27, 9 },
                      { 32, 33, 12, 12, 27, 9 },
                      { 43, 43, 24, 12, 27, 9 } },
            {
                      { 11, 33, 0, 9, 0, 12 },
                      { 12, 33, 9, 9, 0, 12 },
                      { 13, 33, 18, 18, 0, 12 },
                      { 21, 32, 0, 18, 12, 12 },
                      { 22, 33, 18, 9, 12, 12 },
                      { 23, 33, 27, 9, 12, 12 },
                      { 31, 33, 0, 9, 24, 12 },
                      { 32, 33, 9, 9, 24, 12 },
                      { 33, 33, 18, 18, 24, 12 } },
            {
                      { 11, 32, 0, 18, 0, 12 },
                      { 12, 32, 18, 18, 0, 12 },
                      { 21, 33, 0, 12, 12, 12 },
                      { 22, 33, 12, 12, 12, 12 },
                      { 23, 33, 24, 12, 12, 12 },
                      { 31, 34, 0, 9, 24, 12 },
                      { 32, 34, 9, 9, 24, 12 },
                      { 33, 34, 18, 9, 24, 12 },
                      { 34, 34, 27, 9, 24, 12 } },
            {
                      { 11, 32, 0, 24, 0, 18 },
                      { 12, 42, 24, 12, 0, 9 },
                      { 22, 42, 24, 12, 9, 9 },
                      { 21, 33, 0, 12, 18, 9 },
                      { 22, 33, 12, 12, 18, 9 },
                      { 33, 43, 24, 12, 18, 9 },
                      { 31, 33, 0, 12, 27, 9 },
                      { 32, 33, 12, 12, 27, 9 },
                      { 43, 43, 24, 12, 27, 9 } } };

    /**
     * Five layouts of ten cells each, so _layoutNum may be 0 to 4 for ten photos.
     */
    public static int[][][]           gridTable10               = {                                                                                 // テーブル10
            {
                      { 11, 42, 0, 18, 0, 9 },
                      { 12, 42, 18, 18, 0, 9 },
                      { 21, 43, 0, 12, 9, 9 },
                      { 22, 43, 12, 12, 9, 9 },
                      { 23, 43, 24, 12, 9, 9 },
                      { 31, 43, 0, 12, 18, 9 },
                      { 32, 43, 12, 12, 18, 9 },
                      { 33, 43, 24, 12, 18, 9 },
                      { 41, 42, 0, 18, 27, 9 },
                      { 42, 42, 18, 18, 27, 9 } },
            {
                      { 11, 42, 0, 12, 0, 9 },
                      { 12, 42, 12, 24, 0, 9 },
                      { 21, 43, 0, 12, 9, 9 },
                      { 22, 43, 12, 12, 9, 9 },
                      { 23, 43, 24, 12, 9, 9 },
                      { 31, 43, 0, 12, 18, 9 },
                      { 32, 43, 12, 12, 18, 9 },
                      { 33, 43, 24, 12, 18, 9 },
                      { 41, 42, 0, 24, 27, 9 },
                      { 42, 42, 24, 12, 27, 9 } },
            {
                      { 11, 23, 0, 18, 0, 18 },
                      { 12, 43, 18, 9, 0, 9 },
                      { 13, 43, 27, 9, 0, 9 },
                      { 22, 43, 18, 9, 9, 9 },
                      { 23, 43, 27, 9, 9, 9 },
                      { 21, 23, 0, 18, 18, 18 },
                      { 32, 43, 18, 9, 18, 9 },
                      { 33, 43, 27, 9, 18, 9 },
                      { 42, 43, 18, 9, 27, 9 },
                      { 43, 43, 27, 9, 27, 9 } },
            {
                      { 11, 33, 0, 12, 0, 9 },
                      { 12, 43, 12, 12, 0, 9 },
                      { 13, 33, 24, 12, 0, 9 },
                      { 21, 33, 0, 12, 9, 18 },
                      { 22, 43, 12, 12, 9, 9 },
                      { 23, 33, 24, 12, 9, 18 },
                      { 32, 43, 12, 12, 18, 9 },
                      { 31, 33, 0, 12, 27, 9 },
                      { 42, 43, 12, 12, 27, 9 },
                      { 33, 33, 24, 12, 27, 9 } },
            {
                      { 11, 34, 0, 9, 0, 9 },
                      { 12, 34, 9, 9, 0, 9 },
                      { 13, 34, 18, 9, 0, 9 },
                      { 14, 34, 27, 9, 0, 9 },
                      { 21, 32, 0, 18, 9, 18 },
                      { 22, 32, 18, 18, 9, 18 },
                      { 31, 34, 0, 9, 27, 9 },
                      { 32, 34, 9, 9, 27, 9 },
                      { 33, 34, 18, 9, 27, 9 },
                      { 34, 34, 27, 9, 27, 9 } } };

    /**
     * Three layouts of eleven cells each, so _layoutNum may be 0 to 2 for eleven photos.
     */
    public static int[][][]           gridTable11               = {                                                                                 // テーブル11
            {
                      { 11, 42, 0, 18, 0, 9 },
                      { 12, 42, 18, 18, 0, 9 },
                      { 21, 43, 0, 12, 9, 9 },
                      { 22, 43, 12, 12, 9, 9 },
                      { 23, 43, 24, 12, 9, 9 },
                      { 31, 43, 0, 12, 18, 9 },
                      { 32, 43, 12, 12, 18, 9 },
                      { 33, 43, 24, 12, 18, 9 },
                      { 41, 43, 0, 12, 27, 9 },
                      { 42, 43, 12, 12, 27, 9 },
                      { 43, 43, 24, 12, 27, 9 } },
            {
                      { 11, 33, 0, 9, 0, 12 },
                      { 12, 33, 9, 18, 0, 12 },
                      { 13, 33, 27, 9, 0, 12 },
                      { 21, 34, 0, 9, 12, 12 },
                      { 22, 34, 9, 9, 12, 12 },
                      { 23, 34, 18, 9, 12, 12 },
                      { 24, 34, 27, 9, 12, 12 },
                      { 31, 34, 0, 9, 24, 12 },
                      { 32, 34, 9, 9, 24, 12 },
                      { 33, 34, 18, 9, 24, 12 },
                      { 34, 34, 27, 9, 24, 12 } },
            {
                      { 11, 43, 0, 12, 0, 9 },
                      { 12, 33, 12, 12, 0, 9 },
                      { 13, 43, 24, 12, 0, 9 },
                      { 21, 43, 0, 12, 9, 9 },
                      { 22, 33, 12, 12, 9, 18 },
                      { 23, 43, 24, 12, 9, 9 },
                      { 31, 43, 0, 12, 18, 9 },
                      { 33, 43, 24, 12, 18, 9 },
                      { 41, 43, 0, 12, 27, 9 },
                      { 42, 43, 12, 12, 27, 9 },
                      { 43, 43, 24, 12, 27, 9 } } };

    /**
     * Four layouts of twelve cells each, so _layoutNum may be 0 to 3 for twelve photos.
     */
    public static int[][][]           gridTable12               = {                                                                                 // テーブル12
            {
                      { 11, 43, 0, 12, 0, 9 },
                      { 12, 43, 12, 12, 0, 9 },
                      { 12, 43, 24, 12, 0, 9 },
                      { 21, 43, 0, 12, 9, 9 },
                      { 22, 43, 12, 12, 9, 9 },
                      { 23, 43, 24, 12, 9, 9 },
                      { 31, 43, 0, 12, 18, 9 },
                      { 32, 43, 12, 12, 18, 9 },
                      { 33, 43, 24, 12, 18, 9 },
                      { 41, 43, 0, 12, 27, 9 },
                      { 42, 43, 12, 12, 27, 9 },
                      { 43, 43, 24, 12, 27, 9 } },
            {
                      { 11, 34, 0, 9, 0, 9 },
                      { 12, 44, 9, 9, 0, 9 },
                      { 13, 44, 18, 9, 0, 9 },
                      { 14, 34, 27, 9, 0, 9 },
                      { 21, 33, 0, 9, 9, 18 },
                      { 22, 43, 9, 18, 9, 9 },
                      { 23, 33, 27, 9, 9, 18 },
                      { 32, 43, 9, 18, 18, 9 },
                      { 31, 34, 0, 9, 27, 9 },
                      { 42, 44, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 44, 34, 27, 9, 27, 9 } },
            {
                      { 11, 33, 0, 9, 0, 12 },
                      { 12, 34, 9, 9, 0, 12 },
                      { 13, 34, 18, 9, 0, 12 },
                      { 13, 33, 27, 9, 0, 12 },
                      { 21, 34, 0, 9, 12, 12 },
                      { 22, 34, 9, 9, 12, 12 },
                      { 23, 34, 18, 9, 12, 12 },
                      { 24, 34, 27, 9, 12, 12 },
                      { 31, 34, 0, 9, 24, 12 },
                      { 32, 34, 9, 9, 24, 12 },
                      { 33, 34, 18, 9, 24, 12 },
                      { 34, 34, 27, 9, 24, 12 } },
            {
                      { 11, 44, 0, 9, 0, 9 },
                      { 12, 44, 9, 9, 0, 9 },
                      { 13, 44, 18, 9, 0, 9 },
                      { 14, 44, 27, 9, 0, 9 },
                      { 21, 42, 0, 18, 9, 9 },
                      { 22, 42, 18, 18, 9, 9 },
                      { 31, 42, 0, 18, 18, 9 },
                      { 32, 42, 18, 18, 18, 9 },
                      { 41, 44, 0, 9, 27, 9 },
                      { 42, 44, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 44, 44, 27, 9, 27, 9 } } };

    /**
     * Four layouts of thirteen cells each, so _layoutNum may be 0 to 3 for thirteen photos.
     */
    public static int[][][]           gridTable13               = {                                                                                 // テーブル13
            {
                      { 11, 44, 0, 9, 0, 9 },
                      { 12, 34, 9, 9, 0, 9 },
                      { 13, 34, 18, 9, 0, 9 },
                      { 14, 44, 27, 9, 0, 9 },
                      { 21, 43, 0, 9, 9, 9 },
                      { 22, 33, 9, 18, 9, 18 },
                      { 23, 43, 27, 9, 9, 9 },
                      { 31, 43, 0, 9, 18, 9 },
                      { 33, 43, 27, 9, 18, 9 },
                      { 41, 44, 0, 9, 27, 9 },
                      { 32, 34, 9, 9, 27, 9 },
                      { 33, 34, 18, 9, 27, 9 },
                      { 44, 44, 27, 9, 27, 9 } },
            {
                      { 11, 43, 0, 12, 0, 9 },
                      { 12, 43, 12, 12, 0, 9 },
                      { 12, 43, 24, 12, 0, 9 },
                      { 21, 43, 0, 12, 9, 9 },
                      { 22, 43, 12, 12, 9, 9 },
                      { 23, 43, 24, 12, 9, 9 },
                      { 31, 43, 0, 12, 18, 9 },
                      { 32, 43, 12, 12, 18, 9 },
                      { 33, 43, 24, 12, 18, 9 },
                      { 41, 44, 0, 9, 27, 9 },
                      { 42, 44, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 44, 44, 27, 9, 27, 9 } },
            {
                      { 11, 34, 0, 9, 0, 9 },
                      { 12, 44, 9, 9, 0, 9 },
                      { 13, 44, 18, 9, 0, 9 },
                      { 14, 34, 27, 9, 0, 9 },
                      { 21, 34, 0, 9, 9, 18 },
                      { 22, 44, 9, 9, 9, 9 },
                      { 23, 44, 18, 9, 9, 9 },
                      { 24, 34, 27, 9, 9, 18 },
                      { 32, 43, 9, 18, 18, 9 },
                      { 31, 34, 0, 9, 27, 9 },
                      { 42, 44, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 34, 34, 27, 9, 27, 9 } },
            {
                      { 11, 33, 0, 18, 0, 18 },
                      { 12, 43, 18, 9, 0, 9 },
                      { 13, 43, 27, 9, 0, 9 },
                      { 22, 43, 18, 9, 9, 9 },
                      { 23, 43, 27, 9, 9, 9 },
                      { 21, 34, 0, 9, 18, 9 },
                      { 22, 34, 9, 9, 18, 9 },
                      { 33, 44, 18, 9, 18, 9 },
                      { 34, 44, 27, 9, 18, 9 },
                      { 31, 34, 0, 9, 27, 9 },
                      { 32, 34, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 44, 44, 27, 9, 27, 9 } } };

    /**
     * Three layouts of fourteen cells each, so _layoutNum may be 0 to 2 for fourteen photos.
     */
    public static int[][][]           gridTable14               = {                                                                                 // テーブル14
            {
                      { 11, 44, 0, 9, 0, 9 },
                      { 12, 44, 9, 9, 0, 9 },
                      { 13, 44, 18, 9, 0, 9 },
                      { 14, 44, 27, 9, 0, 9 },
                      { 21, 43, 0, 9, 9, 9 },
                      { 22, 33, 9, 18, 9, 9 },
                      { 23, 43, 27, 9, 9, 9 },
                      { 31, 43, 0, 9, 18, 9 },
                      { 32, 43, 9, 18, 18, 9 },
                      { 33, 43, 27, 9, 18, 9 },
                      { 41, 44, 0, 9, 27, 9 },
                      { 42, 44, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 44, 44, 27, 9, 27, 9 } },
            {
                      { 11, 43, 0, 12, 0, 9 },
                      { 12, 43, 12, 12, 0, 9 },
                      { 13, 43, 24, 12, 0, 9 },
                      { 21, 44, 0, 9, 9, 9 },
                      { 22, 44, 9, 9, 9, 9 },
                      { 23, 44, 18, 9, 9, 9 },
                      { 24, 44, 27, 9, 9, 9 },
                      { 31, 43, 0, 12, 18, 9 },
                      { 32, 43, 12, 12, 18, 9 },
                      { 33, 43, 24, 12, 18, 9 },
                      { 41, 44, 0, 9, 27, 9 },
                      { 42, 44, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 44, 44, 27, 9, 27, 9 } },
            {
                      { 11, 34, 0, 9, 0, 9 },
                      { 12, 44, 9, 9, 0, 9 },
                      { 13, 44, 18, 9, 0, 9 },
                      { 14, 34, 27, 9, 0, 9 },
                      { 21, 34, 0, 9, 9, 18 },
                      { 22, 44, 9, 9, 9, 9 },
                      { 23, 44, 18, 9, 9, 9 },
                      { 24, 34, 27, 9, 9, 18 },
                      { 32, 44, 9, 9, 18, 9 },
                      { 33, 44, 18, 9, 18, 9 },
                      { 31, 34, 0, 9, 27, 9 },
                      { 42, 44, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 34, 34, 27, 9, 27, 9 } } };

    /**
     * Three layouts of fifteen cells each. The third uses five rows of heights 6, 9, 6, 9 and 6,
     * starting at Y 0, 6, 15, 21 and 30, which add up to 36.
     */
    public static int[][][]           gridTable15               = {                                                                                 // テーブル15
            {
                      { 11, 43, 0, 12, 0, 9 },
                      { 12, 43, 12, 12, 0, 9 },
                      { 13, 43, 24, 12, 0, 9 },
                      { 21, 44, 0, 9, 9, 9 },
                      { 22, 44, 9, 9, 9, 9 },
                      { 23, 44, 18, 9, 9, 9 },
                      { 24, 44, 27, 9, 9, 9 },
                      { 31, 44, 0, 9, 18, 9 },
                      { 32, 44, 9, 9, 18, 9 },
                      { 33, 44, 18, 9, 18, 9 },
                      { 34, 44, 27, 9, 18, 9 },
                      { 41, 44, 0, 9, 27, 9 },
                      { 42, 44, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 44, 44, 27, 9, 27, 9 } },
            {
                      { 11, 43, 0, 9, 0, 9 },
                      { 12, 43, 9, 18, 0, 9 },
                      { 13, 43, 27, 9, 0, 9 },
                      { 21, 44, 0, 9, 9, 9 },
                      { 22, 44, 9, 9, 9, 9 },
                      { 23, 44, 18, 9, 9, 9 },
                      { 24, 44, 27, 9, 9, 9 },
                      { 31, 44, 0, 9, 18, 9 },
                      { 32, 44, 9, 9, 18, 9 },
                      { 33, 44, 18, 9, 18, 9 },
                      { 34, 44, 27, 9, 18, 9 },
                      { 41, 44, 0, 9, 27, 9 },
                      { 42, 44, 9, 9, 27, 9 },
                      { 43, 44, 18, 9, 27, 9 },
                      { 44, 44, 27, 9, 27, 9 } },
            {
                      { 11, 53, 0, 12, 0, 6 },
                      { 12, 53, 12, 12, 0, 6 },
                      { 13, 53, 24, 12, 0, 6 },
                      { 21, 53, 0, 12, 6, 9 },
                      { 22, 53, 12, 12, 6, 9 },
                      { 23, 53, 24, 12, 6, 9 },
                      { 31, 53, 0, 12, 15, 6 },
                      { 32, 53, 12, 12, 15, 6 },
                      { 33, 53, 24, 12, 15, 6 },
                      { 41, 53, 0, 12, 21, 9 },
                      { 42, 53, 12, 12, 21, 9 },
                      { 43, 53, 24, 12, 21, 9 },
                      { 51, 53, 0, 12, 30, 6 },
                      { 52, 53, 12, 12, 30, 6 },
                      { 53, 53, 24, 12, 30, 6 } } };

    public static Bitmap              tempBitmapA               = null;
    public static Bitmap              tempBitmapB               = null;
    public static Bitmap              tempBitmapC               = null;
    /**
     * bitmapCache, cacheKeys and cacheUsed are parallel 19-slot arrays holding each slot's decoded
     * bitmap, file name and in-use flag. allocateSlot hands out the first free slot, and
     * recycleByKey and recycleBitmaps free slots again. insertTemplate and rebuildAll visit used
     * slots in index order, so a photo's slot decides where it lands. Every key must stay non-null
     * because lookups call equals on it, which is why freed slots get "" back.
     */
    public static Bitmap[]            bitmapCache               = new Bitmap[19];
    public static String[]            cacheKeys                 = new String[19];                           // Bitmapキャッシュ格納用配列
    public static boolean[]           cacheUsed                 = new boolean[19];

    static {
        // Every cache key starts as "" so the equals lookups can run on every slot.
        java.util.Arrays.fill(cacheKeys, "");
    }

    /**
     * Holds 84 sticker drawables. insertIconRecord uses a sticker id as a direct index into this
     * array, so sticker ids run from 0 to 83.
     */
    public static int[]               iconResIds             = {
            R.drawable.a0001,
            R.drawable.a0002,
            R.drawable.a0003,
            R.drawable.a0004,
            R.drawable.a0005,
            R.drawable.a0006,
            R.drawable.a0007,
            R.drawable.a0008,
            R.drawable.a0009,
            R.drawable.a0010,
            R.drawable.a0011,
            R.drawable.a0012,
            R.drawable.a0013,
            R.drawable.a0014,
            R.drawable.a0015,
            R.drawable.a0016,
            R.drawable.a0017,
            R.drawable.a0018,
            R.drawable.a0019,
            R.drawable.a0020,
            R.drawable.a0021,
            R.drawable.a0022,
            R.drawable.a0023,
            R.drawable.a0024,
            R.drawable.a0025,
            R.drawable.a0026,
            R.drawable.a0027,
            R.drawable.a0028,
            R.drawable.a0029,
            R.drawable.a0030,
            R.drawable.a0031,
            R.drawable.a0032,
            R.drawable.a0033,
            R.drawable.a0034,
            R.drawable.a0035,
            R.drawable.a0036,
            R.drawable.a0037,
            R.drawable.a0038,
            R.drawable.a0039,
            R.drawable.a0040,
            R.drawable.a0041,
            R.drawable.a0042,
            R.drawable.a0043,
            R.drawable.a0044,
            R.drawable.a0045,
            R.drawable.a0046,
            R.drawable.a0047,
            R.drawable.a0048,
            R.drawable.a0049,
            R.drawable.a0050,
            R.drawable.a0051,
            R.drawable.a0052,
            R.drawable.a0053,
            R.drawable.a0054,
            R.drawable.a0055,
            R.drawable.a0056,
            R.drawable.a0057,
            R.drawable.a0058,
            R.drawable.a0059,
            R.drawable.a0060,
            R.drawable.a0061,
            R.drawable.a0062,
            R.drawable.a0063,
            R.drawable.a0064,
            R.drawable.a0065,
            R.drawable.a0066,
            R.drawable.a0067,
            R.drawable.a0068,
            R.drawable.a0069,
            R.drawable.a0070,
            R.drawable.a0071,
            R.drawable.a0072,
            R.drawable.a0073,
            R.drawable.a0074,
            R.drawable.a0075,
            R.drawable.a0076,
            R.drawable.a0077,
            R.drawable.a0078,
            R.drawable.a0079,
            R.drawable.a0080,
            R.drawable.a0081,
            R.drawable.a0082,
            R.drawable.a0083,
            R.drawable.a0084,
    };                                                                                              // アイコンイメージID
    /**
     * insertIconRecord's text branch reads typedText, colorIndex and fontIndex. createTextBitmap
     * splits colorIndex into a ColorPalette row and column, and fontIndex into a face and a style.
     */
    public static String              typedText;                                                        // 設定文字列
    public static int                 colorIndex;                                                   // 設定色
    public static int                 fontIndex;                                                    // 設定書体
    public static boolean             isEnabled                 = true;
    public static boolean             isVisible                 = false;
    public static boolean             isDirty                   = false;
    /**
     * penColorsA, penColorsB and penColorsC hold 11, 12 and 10 colours. The stripe lists have 5
     * entries each and the dot lists 3 each, so one index shared across the three stripe or the
     * three dot lists stays in range for all of them.
     */
    public static int[]               penColorsA                   = {
            -65536, -33024, -17664, -256, -5243136, -16711936, -16711681, -16744449, -16776961,
            -10092289, -65281,
    };                                                                                            // カラーパレット
    public static int[]               penColorsB                   = {
            -2245701, -2241349, -2236997, -3351109, -4465221, -4465204, -4465187, -4469539, -4473891,
            -3359779, -2245667, -2245684,
    };                                                                                            // カラーパレット
    public static int[]               penColorsC                   = {
            -4718733, -5701803, -6684873, -7733479, -8717824, -16713213, -15073508, -13107399,
            -11141289, -9175179,
    };                                                                                            // カラーパレット
    public static int[]               stripeColorsA                  = {
            -256, -23296, -16711936, -65536, -16776961,
    };                                                                                            // カラーパレット
    public static int[]               stripeColorsB                  = {
            -10496, -65281, -65281, -7077677, -7077677,
    };                                                                                            // カラーパレット
    public static int[]               stripeColorsC                  = {
            -256, -16711936, -16711936, -13250763, -13250763,
    };                                                                                            // カラーパレット
    public static int[]               dotColorsA                  = {
            -256, -23296, -16711936,
    };                                                                                            // カラーパレット
    public static int[]               dotColorsB                  = {
            -65536, -65281, -3730043,
    };                                                                                            // カラーパレット
    public static int[]               dotColorsC                  = {
            -4144960, -2302756, -5658199,
    };                                                                                            // カラーパレット

    /**
     * frameThumbResIds and frameResIds both have 20 entries with the none drawable at index 0. A
     * frame index from 0 to 19 therefore picks a thumbnail and the full image at the same
     * position.
     */
    public static int[]               frameThumbResIds               = new int[] {
            R.drawable.none,
            R.drawable.sb001,
            R.drawable.sb002,
            R.drawable.sb003,
            R.drawable.sb004,
            R.drawable.sb005,
            R.drawable.sb006,
            R.drawable.sb007,
            R.drawable.sb008,
            R.drawable.sb009,
            R.drawable.sb010,
            R.drawable.sb011,
            R.drawable.sb012,
            R.drawable.sb013,
            R.drawable.sb014,
            R.drawable.sb015,
            R.drawable.sb016,
            R.drawable.sb017,
            R.drawable.sb018,
            R.drawable.sb019, };                                                                      // イメージID（縮小版）
    public static int[]               frameResIds                = {
            R.drawable.none,
            R.drawable.b001,
            R.drawable.b002,
            R.drawable.b003,
            R.drawable.b004,
            R.drawable.b005,
            R.drawable.b006,
            R.drawable.b007,
            R.drawable.b008,
            R.drawable.b009,
            R.drawable.b010,
            R.drawable.b011,
            R.drawable.b012,
            R.drawable.b013,
            R.drawable.b014,
            R.drawable.b015,
            R.drawable.b016,
            R.drawable.b017,
            R.drawable.b018,
            R.drawable.b019,
    };                                                                                            // イメージID
    /**
     * backgroundResIds and backgroundIcons both have 17 entries with none at index 0, so one
     * background index from 0 to 16 fits both lists.
     */
    public static int[]               backgroundResIds                  = {
            R.drawable.none,
            R.drawable.bg001,
            R.drawable.bg002,
            R.drawable.bg003,
            R.drawable.bg004,
            R.drawable.bg005,
            R.drawable.bg006,
            R.drawable.bg007,
            R.drawable.bg008,
            R.drawable.bg009,
            R.drawable.bg010,
            R.drawable.bg011,
            R.drawable.bg012,
            R.drawable.bg013,
            R.drawable.bg014,
            R.drawable.bg015,
            R.drawable.bg016,
    };                                                                                            // 背景イメージID
    public static int[]               backgroundIcons             = {
            R.drawable.none,
            R.drawable.sbg001,
            R.drawable.sbg002,
            R.drawable.sbg003,
            R.drawable.sbg004,
            R.drawable.sbg005,
            R.drawable.sbg006,
            R.drawable.sbg007,
            R.drawable.sbg008,
            R.drawable.sbg009,
            R.drawable.sbg010,
            R.drawable.sbg011,
            R.drawable.sbg012,
            R.drawable.sbg013,
            R.drawable.sbg014,
            R.drawable.sbg015,
            R.drawable.sbg016,
    };                                                                                            // 背景イメージID
    /**
     * Has 14 rows, and each row holds as many icons as the table it pairs with has layouts: row 0
     * has two for gridTable2, row 1 has six for gridTable3, and so on up to row 13 with three for
     * gridTable15. Row r thus goes with gridTable(r + 2), and gridTable1 has no row.
     */
    public static int[][]             layoutIcons            = {
                                                         { R.drawable.tale2_1, R.drawable.tale2_2 },
                                                         { R.drawable.tale3_1, R.drawable.tale3_2, R.drawable.tale3_3, R.drawable.tale3_4, R.drawable.tale3_5, R.drawable.tale3_6 },
                                                         { R.drawable.tale4_1, R.drawable.tale4_2, R.drawable.tale4_3, R.drawable.tale4_4, R.drawable.tale4_5, R.drawable.tale4_6 },
                                                         { R.drawable.tale5_1, R.drawable.tale5_2, R.drawable.tale5_3, R.drawable.tale5_4, R.drawable.tale5_5, R.drawable.tale5_6, R.drawable.tale5_7 },
                                                         { R.drawable.tale6_1, R.drawable.tale6_2, R.drawable.tale6_3, R.drawable.tale6_4, R.drawable.tale6_5, R.drawable.tale6_6, R.drawable.tale6_7, R.drawable.tale6_8 },
                                                         { R.drawable.tale7_1, R.drawable.tale7_2, R.drawable.tale7_3, R.drawable.tale7_4, R.drawable.tale7_5, R.drawable.tale7_6, R.drawable.tale7_7 },
                                                         { R.drawable.tale8_1, R.drawable.tale8_2, R.drawable.tale8_3, R.drawable.tale8_4, R.drawable.tale8_5, R.drawable.tale8_6 },
                                                         { R.drawable.tale9_1, R.drawable.tale9_2, R.drawable.tale9_3, R.drawable.tale9_4, R.drawable.tale9_5, R.drawable.tale9_6 },
                                                         { R.drawable.tale10_1, R.drawable.tale10_2, R.drawable.tale10_3, R.drawable.tale10_4, R.drawable.tale10_5 },
                                                         { R.drawable.tale11_1, R.drawable.tale11_2, R.drawable.tale11_3 },
                                                         { R.drawable.tale12_1, R.drawable.tale12_2, R.drawable.tale12_3, R.drawable.tale12_4 },
                                                         { R.drawable.tale13_1, R.drawable.tale13_2, R.drawable.tale13_3, R.drawable.tale13_4 },
                                                         { R.drawable.tale14_1, R.drawable.tale14_2, R.drawable.tale14_3 },
                                                         { R.drawable.tale15_1, R.drawable.tale15_2, R.drawable.tale15_3 }
    };                                                                                            // 格子テンプレートイメージID
    /**
     * Eleven entries, so an index into this list runs from 0 to 10.
     */
    public static int[]               ratioIcons               = {
            R.drawable.ratioa,
            R.drawable.ratiob,
            R.drawable.ratioc,
            R.drawable.ratiod,
            R.drawable.ratioe,
            R.drawable.ratiof,
            R.drawable.ratiog,
            R.drawable.ratioh,
            R.drawable.ratioi,
            R.drawable.ratioj,
            R.drawable.ratiok,
    };                                                                                            // 比率イメージID

    // 拡大率の計算
    static int zoomPercentOf(int _cellWidth, int _cellHeight, float _sizeX, float _sizeY) {
        // Returns the larger of the two target-to-source ratios times 103. The result is the
        // percent, with 3 points to spare, by which an icon must grow to cover the target on both
        // axes. insertIconRow passes the icon size first and the cell size second. Example: a 1000
        // by 500 icon and a 300 by 300 cell give 300*103/1000 = 30.9, cut to 30, and 300*103/500 =
        // 61.8, cut to 61, so the result is 61.
        int x = (int) (_sizeX * 103 / _cellWidth);
        int y = (int) (_sizeY * 103 / _cellHeight);
        return x > y ? x : y;
    }

    // 読み込みファイルのexifデータより，表示時のサイズ計算
    private static int computeLayoutSize(String _name, float _sizeX, float _sizeY) throws IOException {
        // The ExifInterface constructor reads the file's metadata and its IOException passes on to
        // the caller. The default -1 stands for a missing orientation tag; like the flip and
        // transpose values, it leaves degree at 0.
        ExifInterface exif = new ExifInterface(_name);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        int degree = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }
        int x;
        int y;
        int flag;
        // For a 90 or 270 degree photo, the stored width and height swap before they are compared
        // with the screen, and 1000 is added so the caller can tell a swap happened. Example: a
        // 4000 by 3000 photo with screenWidth 1080 and viewHeight 1500 gives ceil(4000/1080) = 4
        // and ceil(3000/1500) = 2, so the result is 4. With a 90 degree tag it compares 3000 with
        // 1080 and 4000 with 1500, both giving 3, so the result is 1003.
        if (degree == 90 || degree == 270) {
            x = (int) Math.ceil(_sizeY * 1.0 / screenWidth);
            y = (int) Math.ceil(_sizeX * 1.0 / viewHeight);
            flag = 1000;
        }
        else {
            x = (int) Math.ceil(_sizeX * 1.0 / screenWidth);
            y = (int) Math.ceil(_sizeY * 1.0 / viewHeight);
            flag = 0;
        }
        // The larger per-axis factor wins, so a photo divided by it fits the screen on both axes.
        int factor = x > y ? x : y;
        return factor + flag;
    }

    // 透明度変更
    public static Bitmap applyOpacity(Bitmap _sourceImg, int _number) {
        // original image size
        int SCwidth = _sourceImg.getWidth();
        int SCheight = _sourceImg.getHeight();
        // _number is a percent turned into an alpha by integer division. 50 gives 50*255/100 =
        // 127, 100 gives 255, and 0 gives a fully transparent copy.
        int NEWa = _number * 255 / 100;

        // create new image
        Bitmap Bimage = Bitmap.createBitmap(SCwidth, SCheight, Bitmap.Config.ARGB_8888);
        Canvas canvasAlpha = new Canvas(Bimage);
        // The new bitmap starts fully transparent. Drawing through a Paint with that alpha scales
        // each source pixel's own alpha, so existing transparency is kept and lowered further. The
        // source stays with the caller and is not recycled, unlike in addBorder.
        canvasAlpha.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(NEWa);
        canvasAlpha.drawBitmap(_sourceImg, 0, 0, paint);
        return Bimage;
    }

    // 拡大ズーム対応
    public static Bitmap fitBitmap(Bitmap _original, int _newWidth, int _newHeight) {
        Bitmap bitmap = _original;

        // The larger of the two ratios makes the image cover the whole target; it is then centred
        // and the overflow on the other axis falls outside the canvas. Example: 400 by 200 into
        // 100 by 100 gives scale max(0.25, 0.5) = 0.5, a 200 by 100 image, pivotX -50 and pivotY
        // 0. The rect then runs from -50 to 150 across, so 50 pixels are cut from each side.
        float scale = Math.max(_newWidth / (float) bitmap.getWidth(), _newHeight / (float) bitmap.getHeight());

        float scaleW = bitmap.getWidth() * scale;
        float scaleH = bitmap.getHeight() * scale;

        float pivotX = (_newWidth - scaleW) / 2;
        float pivotY = (_newHeight - scaleH) / 2;

        // 描画先の矩形を設定する。
        RectF rect = new RectF(pivotX, pivotY, pivotX + scaleW, pivotY + scaleH);

        // 描画先のBitmapを作成
        Bitmap destBitmap = Bitmap.createBitmap(_newWidth, _newHeight, bitmap.getConfig());

        // 描画先のキャンバスを作成
        Canvas canvas = new Canvas(destBitmap);

        // 画像を変形して描画
        canvas.drawBitmap(bitmap, null, rect, null);

        // The original is not recycled here, so the caller owns both the original and the returned
        // bitmap.
        return destBitmap;
    }

    // 枠線反映する
    public static Bitmap addBorder(Bitmap _sourceImg, int _width, int _color, int _flag) {
        int resizeWidth;
        if (_flag == 0) {
            resizeWidth = 0;
        }
        else {
            // With a nonzero _flag the output grows by _width on every side, so the source is
            // drawn at (_width, _width) and the stroke sits in that margin. With flag 0 the canvas
            // keeps the source size, the source is drawn at (0, 0) and the stroke covers its
            // edges.
            resizeWidth = _width * 2;
        }
        Bitmap outputImage;
        outputImage = Bitmap.createBitmap(_sourceImg.getWidth() + resizeWidth, _sourceImg.getHeight() + resizeWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputImage);
        Paint paint = new Paint();
        paint.setColor(_color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(_width);
        paint.setAntiAlias(true);
        // The stroke is centred on the rectangle's edge, so an inset of half the width keeps the
        // whole stroke on the canvas. Example: width 10, a 100 by 100 source and a nonzero flag
        // give a 120 by 120 output with the source at (10, 10) and the rect at (5, 5, 115, 115);
        // the stroke covers 0 to 10 and 110 to 120. An odd width loses its half pixel to integer
        // division.
        Rect _rect = new Rect(_width / 2, _width / 2, canvas.getWidth() - _width / 2, canvas.getHeight() - _width / 2);
        canvas.drawBitmap(_sourceImg, resizeWidth / 2, resizeWidth / 2, null);
        canvas.drawRect(_rect, paint);
        // The source is recycled here, so callers must use only the returned bitmap afterwards and
        // must not pass a bitmap that is still drawn elsewhere.
        _sourceImg.recycle();
        return outputImage;
    }

    // テキスト描画処理
    public static Bitmap createTextBitmap(String _char, float textSize, int _color, int _font, int _outline) {
        int w, h;
        float offset;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The textSize argument is replaced, so every text bitmap is drawn at 60 dp whatever size
        // the caller passes.
        textSize = Menu1Activity.dpToPx(60);
        // paint2 draws the outline: a white stroke 3 dp wide that shares the fill paint's size,
        // typeface and skew, so the two shapes line up.
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setAntiAlias(true);
        paint2.setTextSize(textSize);
        paint2.setFilterBitmap(true);
        paint2.setDither(true);
        paint2.setTypeface(Typeface.create(fontFaces[_font / 4], fontStyles[_font % 4]));
        // Styles 2 and 3, BOLD_ITALIC and ITALIC, also get a -0.25 skew, which slants the glyphs
        // even when the face has no italic of its own. Example: font 7 gives MONOSPACE with ITALIC
        // and the skew.
        if (_font % 4 > 1)
            paint2.setTextSkewX(-0.25f);
        paint2.setTextAlign(Paint.Align.LEFT);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth((int) Menu1Activity.dpToPx(3));
        paint2.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(fontFaces[_font / 4], fontStyles[_font % 4]));
        if (_font % 4 > 1)
            paint.setTextSkewX(-0.25f);
        // _color packs a row and column of ColorPalette.colorTable with six entries per row.
        // Example: 8 selects row 1, column 2.
        paint.setColor(Color.parseColor("#" + ColorPalette.colorTable[_color / 6][_color % 6]));           /* テキスト色 */
        paint.setTextAlign(Paint.Align.LEFT);
        // The width measures the text plus one trailing space and rounds up, and the bitmap is
        // made 15 pixels wider still. Together these leave spare space on the right past the last
        // glyph.
        w = (int) (paint.measureText(_char + " ") + 0.999f);
        // ascent is negative, so offset is the rounded distance from the top to the baseline.
        // Example: an ascent of -50.3 becomes -49.301, which truncates to -49, giving an offset of
        // 49.
        offset = -(int) (paint.ascent() + 0.999f);
        // The height takes in the 3 dp shift that the text is drawn with below.
        h = (int) (paint.descent() + offset + 0.999f) + (int) Menu1Activity.dpToPx(3);
        Bitmap bitmap = Bitmap.createBitmap(w + 15, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (_outline != 0) {
            // The white outline is drawn before the fill so the fill covers its inner half. The 3
            // dp shift down matches the outline stroke width.
            canvas.drawText(_char, 0, offset + (int) Menu1Activity.dpToPx(3), paint2); /*輪郭書き*/
        }
        // The fill is drawn last at the same left edge and baseline as the outline, so it sits
        // exactly over the white stroke.
        canvas.drawText(_char, 0, offset + (int) Menu1Activity.dpToPx(3), paint); /*文字描画*/
        return bitmap;
    }

    // 縮小ロード
    public static Bitmap loadPhoto(String _name, boolean _flag) throws IOException {
        // The first decode, with inJustDecodeBounds, only fills outWidth and outHeight without
        // allocating pixels, so the sample factor can be chosen before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(_name, options);
        ExifInterface exif = new ExifInterface(_name);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        // The rotation is read first so that the width and height compared with the screen are
        // those of the photo as it will be shown.
        int degree = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }
        // Logs the degree, the factor and the sizes under the MoveMode tag at verbose level.
        Log.v("MoveMode", "degree=" + degree);
        int x;
        int y;
        // This is the same swap as in computeLayoutSize, but without the 1000 marker, because this
        // method rotates the pixels itself further down.
        if (degree == 90 || degree == 270) {
            x = (int) Math.ceil(options.outHeight * 1.0 / DrawConfig.screenWidth);
            y = (int) Math.ceil(options.outWidth * 1.0 / DrawConfig.viewHeight);
        }
        else {
            x = (int) Math.ceil(options.outWidth * 1.0 / DrawConfig.screenWidth);
            y = (int) Math.ceil(options.outHeight * 1.0 / DrawConfig.viewHeight);
        }
        int factor = x > y ? x : y;
        Log.v("MoveMode", "factor=" + factor);
        // BitmapFactory rounds a sample size down to a power of two, so a factor of 3 decodes at
        // half size. A factor of 0 or 1 decodes at full size.
        options.inSampleSize = factor;
        options.inJustDecodeBounds = false;
        Matrix matrix = new Matrix();
        // decodeFile returns null for an unreadable file, which is raised as the IOException that
        // callers already handle.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(_name, options);
        if (sourceBitmap == null)
            throw new IOException("cannot decode " + _name);
        // The decoded image is shrunk to 99 percent on each side by integer division, so 1000 by
        // 750 becomes 990 by 742.
        Bitmap bitmapImage = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() * 99 / 100,
                sourceBitmap.getHeight() * 99 / 100, true);
        Log.v("MoveMode", "vWidth=" + DrawConfig.screenWidth + "；vHeight=" + DrawConfig.viewHeight);
        Log.v("MoveMode", "Width=" + bitmapImage.getWidth() * 99 / 100 + "；Height=" + bitmapImage.getHeight() * 99 / 100);
        if (degree != 0 && bitmapImage != null) {
            // Rotating about the centre turns the pixels to match the EXIF tag. For 90 and 270
            // degrees, createBitmap sizes the output to fit, so the returned width and height are
            // swapped.
            matrix.setRotate(degree, bitmapImage.getWidth() / 2.0f, bitmapImage.getHeight() / 2.0f);
            bitmapImage = Bitmap.createBitmap(bitmapImage, 0, 0, bitmapImage.getWidth(), bitmapImage.getHeight(), matrix, true);

        }
        return bitmapImage;
    }

    // キャッシュ開放
    public static void recycleBitmaps() {
        // Frees every slot. A held bitmap is recycled and dropped, the key goes back to "" so
        // later equals lookups still work, and the slot is marked free, so countSelected then
        // counts 0.
        for (int i = 0; i < bitmapCache.length; i++) {
            if (bitmapCache[i] != null) {
                bitmapCache[i].recycle();
                bitmapCache[i] = null;
            }
            cacheKeys[i] = "";
            cacheUsed[i] = false;
        }
    }

    // テンプレートを選択する．
    public static void insertTemplate(int _layoutNum, int _borderType) {
        int margin;
        int gap;
        // countSelected must run first because insertIconRow uses selectedCount to choose the grid
        // table. Example: three used slots choose gridTable3, where _layoutNum may be 0 to 5.
        countSelected();

        // Border type 0 puts defaultOffset both around the grid and between its cells, type 1
        // only around it, type 2 only between the cells, and any other value puts none.
        if (_borderType == 0) {
            margin = defaultOffset;
            gap = defaultOffset;
        }
        else if (_borderType == 1) {
            margin = defaultOffset;
            gap = 0;
        }
        else if (_borderType == 2) {
            gap = defaultOffset;
            margin = 0;
        }
        else {
            margin = 0;
            gap = 0;
        }
        // アイコンを全削除して、具体的な座標を算出
        AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp'");
        int count = 0;
        // Used slots are visited in slot order and numbered 0, 1, 2 and so on; that number picks
        // the layout row, so the photo in the lowest used slot gets the first cell. Both this loop
        // and countSelected test the same flags, so the numbers stay below selectedCount. With no
        // used slot nothing is inserted. A used slot must hold a bitmap, since its width and
        // height are read.
        for (int i = 0; i < cacheUsed.length; i++) {
            if (cacheUsed[i]) {
                insertIconRow(_layoutNum, cacheKeys[i], selectedCount, count, bitmapCache[i].getWidth(), bitmapCache[i].getHeight(), margin, gap);
                count++;
            }
        }
        try {
            // A redraw failure is only printed; the rows written above stay in the table.
            drawView.redraw();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // テンプレートの座標でアイコンをDBに登録する。
    public static void insertIconRow(int _layoutNum, String _filename, int _layout, int _slot, int _iconWidth, int _iconHeight, int _margin, int _gap) {
        float sizeX;
        float sizeY;
        int midX;
        int midY;
        float radius;
        LayoutCalculator calculator = new LayoutCalculator();

        // nextIconId returns the current counter and bumps the stored one, so each row gets a new
        // number. That number is written into drawCommands and into the IconNum column as "I<n>".
        int maxIp = nextIconId();
        drawCommands.append("I" + maxIp + "\n");

        // _layout is the photo count and selects gridTableN. Each case passes row _slot of layout
        // _layoutNum, together with the margin and gap, to computeBounds. Values outside 1 to 15
        // match no case, so computeBounds is not called. _layoutNum and _slot must be in range for
        // the chosen table, or the lookup throws ArrayIndexOutOfBoundsException.
        switch (_layout) {
            case 1:
                calculator.computeBounds(gridTable1[_layoutNum][_slot][0], gridTable1[_layoutNum][_slot][1], gridTable1[_layoutNum][_slot][2],
                        gridTable1[_layoutNum][_slot][3], gridTable1[_layoutNum][_slot][4], gridTable1[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 2:
                calculator.computeBounds(gridTable2[_layoutNum][_slot][0], gridTable2[_layoutNum][_slot][1], gridTable2[_layoutNum][_slot][2],
                        gridTable2[_layoutNum][_slot][3], gridTable2[_layoutNum][_slot][4], gridTable2[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 3:
                calculator.computeBounds(gridTable3[_layoutNum][_slot][0], gridTable3[_layoutNum][_slot][1], gridTable3[_layoutNum][_slot][2],
                        gridTable3[_layoutNum][_slot][3], gridTable3[_layoutNum][_slot][4], gridTable3[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 4:
                calculator.computeBounds(gridTable4[_layoutNum][_slot][0], gridTable4[_layoutNum][_slot][1], gridTable4[_layoutNum][_slot][2],
                        gridTable4[_layoutNum][_slot][3], gridTable4[_layoutNum][_slot][4], gridTable4[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 5:
                calculator.computeBounds(gridTable5[_layoutNum][_slot][0], gridTable5[_layoutNum][_slot][1], gridTable5[_layoutNum][_slot][2],
                        gridTable5[_layoutNum][_slot][3], gridTable5[_layoutNum][_slot][4], gridTable5[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 6:
                calculator.computeBounds(gridTable6[_layoutNum][_slot][0], gridTable6[_layoutNum][_slot][1], gridTable6[_layoutNum][_slot][2],
                        gridTable6[_layoutNum][_slot][3], gridTable6[_layoutNum][_slot][4], gridTable6[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 7:
                calculator.computeBounds(gridTable7[_layoutNum][_slot][0], gridTable7[_layoutNum][_slot][1], gridTable7[_layoutNum][_slot][2],
                        gridTable7[_layoutNum][_slot][3], gridTable7[_layoutNum][_slot][4], gridTable7[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 8:
                calculator.computeBounds(gridTable8[_layoutNum][_slot][0], gridTable8[_layoutNum][_slot][1], gridTable8[_layoutNum][_slot][2],
                        gridTable8[_layoutNum][_slot][3], gridTable8[_layoutNum][_slot][4], gridTable8[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 9:
                calculator.computeBounds(gridTable9[_layoutNum][_slot][0], gridTable9[_layoutNum][_slot][1], gridTable9[_layoutNum][_slot][2],
                        gridTable9[_layoutNum][_slot][3], gridTable9[_layoutNum][_slot][4], gridTable9[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 10:
                calculator.computeBounds(gridTable10[_layoutNum][_slot][0], gridTable10[_layoutNum][_slot][1], gridTable10[_layoutNum][_slot][2],
                        gridTable10[_layoutNum][_slot][3], gridTable10[_layoutNum][_slot][4], gridTable10[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 11:
                calculator.computeBounds(gridTable11[_layoutNum][_slot][0], gridTable11[_layoutNum][_slot][1], gridTable11[_layoutNum][_slot][2],
                        gridTable11[_layoutNum][_slot][3], gridTable11[_layoutNum][_slot][4], gridTable11[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 12:
                calculator.computeBounds(gridTable12[_layoutNum][_slot][0], gridTable12[_layoutNum][_slot][1], gridTable12[_layoutNum][_slot][2],
                        gridTable12[_layoutNum][_slot][3], gridTable12[_layoutNum][_slot][4], gridTable12[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 13:
                calculator.computeBounds(gridTable13[_layoutNum][_slot][0], gridTable13[_layoutNum][_slot][1], gridTable13[_layoutNum][_slot][2],
                        gridTable13[_layoutNum][_slot][3], gridTable13[_layoutNum][_slot][4], gridTable13[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 14:
                calculator.computeBounds(gridTable14[_layoutNum][_slot][0], gridTable14[_layoutNum][_slot][1], gridTable14[_layoutNum][_slot][2],
                        gridTable14[_layoutNum][_slot][3], gridTable14[_layoutNum][_slot][4], gridTable14[_layoutNum][_slot][5], _margin, _gap);
                break;
            case 15:
                calculator.computeBounds(gridTable15[_layoutNum][_slot][0], gridTable15[_layoutNum][_slot][1], gridTable15[_layoutNum][_slot][2],
                        gridTable15[_layoutNum][_slot][3], gridTable15[_layoutNum][_slot][4], gridTable15[_layoutNum][_slot][5], _margin, _gap);
                break;
        }
        // computeBounds leaves the cell's size and centre in the calculator's fields, which are
        // read here after the switch.
        sizeX = calculator.width;
        sizeY = calculator.height;
        midX = calculator.centerX;
        midY = calculator.centerY;
        // Radius is half the icon's diagonal; a 300 by 400 icon gives 250. The icon therefore fits
        // inside a circle of that radius around its centre at any rotation.
        radius = (float) (Math.sqrt(_iconWidth * _iconWidth + _iconHeight * _iconHeight) / 2.0);
        // The row keeps the icon's own size in SizeX and SizeY and the cell size in AutoSizeX and
        // AutoSizeY, both centred on the cell. It also stores IconID 1001, Degree 0, AutoFlag 1
        // and the cover zoom from zoomPercentOf. The file name is the only bound parameter and
        // goes into the Text column, while Filename holds 'tmp'.
        String _insertSQL = "INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text,AutoFlag,AutoSizeX,AutoSizeY,AutoMidX,AutoMidY,AutoZoomPercent) " + "values("
                + "'tmp'," + 1001 + "," + _iconWidth + "," + _iconHeight + "," + midX + "," + midY + "," + radius + "," + 0 + ",'I" + maxIp + "',?," + 1 + "," + sizeX + "," + sizeY
                + "," + midX + "," + midY + "," + zoomPercentOf(_iconWidth, _iconHeight, sizeX, sizeY) + ")";
        // Logs the SQL text at verbose level; the bound file name is not part of that text.
        Log.v("sql", _insertSQL);
        AlbumDatabaseHelper.sharedDatabase.execSQL(_insertSQL, new Object[] { _filename });
    }

    // キャッシュ削除対応
    public static void recycleByKey(String _key) {
        // The loop keeps going after a match, so every slot holding _key is freed, not just the
        // first, and allocateSlot can hand those slots out again.
        for (int i = 0; i < cacheKeys.length; i++) {
            // An entry is cleared only when it still holds a bitmap.
            if (cacheKeys[i].equals(_key)) {
                if (bitmapCache[i] != null) {
                    bitmapCache[i].recycle();
                    bitmapCache[i] = null;
                    cacheUsed[i] = false;
                    cacheKeys[i] = "";
                }
            }
        }
    }

    // アイコンをDBに登録する。
    public static void insertIconRecord(String _name, int _iconId, int _degree, boolean _emphasis) throws IOException {
        String _insertSQL;
        Bitmap _bitmapImage;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each call adds one 'tmp' row. _iconId 1000 makes a text row, 1001 a file row, and any
        // other value a sticker row from iconResIds.
        int maxIp = nextIconId();
        drawCommands.append("I" + maxIp + "\n");

        if (_emphasis) {
            iconTag = "I" + maxIp;
        }
        else {
            iconTag = "";
        }

        // The centre uses integer halves, so a canvasWidth of 1001 gives 500.
        int midX = canvasWidth / 2;
        int midY = canvasHeight / 2;
        float sizeX;
        float sizeY;
        float radius;

        if (_iconId == 1000) {
            // textBorder is passed as the outline flag, so the outline is drawn whenever it is
            // nonzero; it starts at 100.
            _bitmapImage = createTextBitmap(typedText, Menu1Activity.dpToPx(60), colorIndex, fontIndex, textBorder); /* テキストID1000対応 */
            // The stored size is two thirds of the rendered text bitmap, computed in int before it
            // becomes float: a 301 by 90 bitmap gives 3010/15 = 200 and 900/15 = 60. In this
            // method the bitmap is read only for its size.
            sizeX = _bitmapImage.getWidth() * 10 / 15;
            sizeY = _bitmapImage.getHeight() * 10 / 15;
            radius = (float) (Math.sqrt(sizeX * sizeX + sizeY * sizeY) / 2.0);
            // The typed text is bound as a parameter; colorIndex, fontIndex and textBorder are
            // written as numbers into TextColor, TextFont and AutoZoomPercent.
            _insertSQL = "INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text,TextColor,TextFont,AutoZoomPercent) values(" + "'tmp'," + _iconId + "," + sizeX + "," + sizeY + ","
                    + midX + "," + midY + "," + radius + "," + _degree + ",'I" + maxIp + "',?," + colorIndex + "," + fontIndex + "," + textBorder + ")";
            AlbumDatabaseHelper.sharedDatabase.execSQL(_insertSQL, new Object[] { typedText });
        }
        else if (_iconId == 1001) { /* ファイルID1001対応 */
            // Only the photo's bounds are read, so no pixels are decoded; computeLayoutSize then
            // supplies the sample factor and the rotation marker.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(_name, options);
            float width = options.outWidth;
            float height = options.outHeight;

            int flag = computeLayoutSize(_name, width, height);
            // A result of 1000 or more marks a 90 or 270 degree photo, so the stored width and
            // height swap. The size is the bounds divided by twice the factor. Example: 4000 by
            // 3000 with factor 4 gives 500 by 375. With a 90 degree tag the result is 1003, the
            // factor is 3, and the size is 3000/6 = 500 by 4000/6, about 666.7.
            if (flag >= 1000) {
                flag -= 1000;
                sizeX = height / (float) (flag << 1);
                sizeY = width / (float) (flag << 1);
            }
            else {
                sizeX = width / (float) (flag << 1);
                sizeY = height / (float) (flag << 1);
            }
            radius = (float) (Math.sqrt(sizeX * sizeX + sizeY * sizeY) / 2.0);
            _insertSQL = "INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text) values(" + "'tmp'," + _iconId + "," + sizeX + "," + sizeY + "," + midX + "," + midY
                    + "," + radius + "," + _degree + ",'I" + maxIp + "',?)";
            // The file path is bound into the Text column, in the same way insertIconRow stores
            // its file names.
            AlbumDatabaseHelper.sharedDatabase.execSQL(_insertSQL, new Object[] { _name });
        }
        else {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // _iconId indexes iconResIds directly, so ids other than 1000 and 1001 must be
            // between 0 and the table length minus 1.
            _bitmapImage = BitmapFactory.decodeResource(DrawMyView.appContext.getResources(), iconResIds[_iconId], options);
            // The longer side is set to a quarter of the view width and the other side keeps the
            // aspect ratio. Example: a 1080-wide view and a 200x100 sticker give 270 by 135.
            // screenWidth / 4 is integer division.
            if (_bitmapImage.getWidth() >= _bitmapImage.getHeight()) {
                sizeX = screenWidth / 4;
                sizeY = (float) _bitmapImage.getHeight() / _bitmapImage.getWidth() * sizeX;
            }
            else {
                sizeY = screenWidth / 4;
                sizeX = (float) _bitmapImage.getWidth() / _bitmapImage.getHeight() * sizeY;
            }
            // Radius is half the diagonal of the stored size, as in the other branches.
            radius = (float) (Math.sqrt(sizeX * sizeX + sizeY * sizeY) / 2.0);
            _insertSQL = "INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum) values(" + "'tmp'," + _iconId + "," + sizeX + "," + sizeY + "," + midX + ","
                    + midY + "," + radius + "," + _degree + ",'I" + maxIp + "')";
            // This statement has no parameters because every value in it is numeric.
            AlbumDatabaseHelper.sharedDatabase.execSQL(_insertSQL);
        }
    }

    // キャッシュ中の2つの場所を入れ替える。
    public static void swapCacheSlots(String _filename1, String _filename2) {
        // Each loop stops at the first matching key. A name that is not found leaves its index at
        // 0, so slot 0 takes part in the swap. Keys and bitmaps are exchanged but the cacheUsed
        // flags stay in place. Swapping changes slot order, and so which cell insertTemplate gives
        // each photo.
        int slot1 = 0;
        int slot2 = 0;
        for (int i = 0; i < cacheKeys.length; i++) {
            if (cacheKeys[i].equals(_filename1)) {
                slot1 = i;
                break;
            }
        }
        for (int i = 0; i < cacheKeys.length; i++) {
            if (cacheKeys[i].equals(_filename2)) {
                slot2 = i;
                break;
            }
        }
        cacheKeys[slot1] = _filename2;
        cacheKeys[slot2] = _filename1;
        Bitmap tmpBitmap = bitmapCache[slot1];
        bitmapCache[slot1] = bitmapCache[slot2];
        bitmapCache[slot2] = tmpBitmap;
    }

    // ストレージの読み書き権限があるか否か
    public static boolean hasStoragePermission(Context _context) {
        // From API 23 on, storage access is a runtime permission, so both read and write must be
        // granted. Earlier versions grant it at install, so the method returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((_context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (_context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            }
        }
        else {
            return true;
        }
        return false;
    }

    // キャッシュされたビットマップを取得する。
    public static Bitmap getCachedBitmap(String _filename) {
        for (int i = 0; i < cacheKeys.length; i++) {
            // Unlike isCached this ignores cacheUsed, and it returns the first match even if that
            // slot's bitmap was recycled to null.
            if (cacheKeys[i].equals(_filename)) {
                return bitmapCache[i];
            }
        }
        // null means no slot holds that name, whatever the used flags say.
        return null;
    }

    // 使用中のキャッシュ画像をすべてDBに登録し直す。
    public static void rebuildAll() throws IOException {
        // Clears all 'tmp' rows and puts each used slot back as a file row at the canvas centre.
        // Each row's rotation is ten degrees per slot index, so slot 0 gets 0 and slot 2 gets 20.
        // The cached key is used as the file path and read again from disk. An IOException from
        // one file stops the loop, leaving only the rows added before it, while a redraw error is
        // just printed.
        AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp'");
        for (int i = 0; i < cacheUsed.length; i++) {
            if (cacheUsed[i]) {
                insertIconRecord(cacheKeys[i], 1001, i * 10, false);
            }
        }
        try {
            drawView.redraw();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ディレクトリを初期化する。
    public static void initDirectories(Context _appContext) {
        // External storage is used only when it is mounted and both storage permissions are
        // granted; otherwise both folders go under the app's internal files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && DrawConfig.hasStoragePermission(_appContext)) {
            dataDirectory = Environment.getExternalStorageDirectory() + "/PhotoDrawStamp";
            sharedDirectory = Environment.getExternalStorageDirectory() + "/PhotoSticker";
        }
        else {
            dataDirectory = _appContext.getFilesDir() + "/PhotoDrawStamp";
            sharedDirectory = _appContext.getFilesDir() + "/PhotoSticker";
        }
        // backgroundDirectory is rebuilt after the choice, so it always sits inside the chosen
        // data folder.
        backgroundDirectory = dataDirectory + "/background";
        // mkdir creates only the last path part and its result is not checked. The data folder is
        // made before the background folder because the background folder lives inside it.
        File dataDir = new File(dataDirectory); /* ディレクトリがなければ作成する。 */
        if (!dataDir.exists()) {
            dataDir.mkdir();
        }
        File shareDir = new File(sharedDirectory); /* ディレクトリがなければ作成する。 */
        if (!shareDir.exists()) {
            shareDir.mkdir();
        }
        File bgDir = new File(backgroundDirectory); /* ディレクトリがなければ作成する。 */
        if (!bgDir.exists()) {
            bgDir.mkdir();
        }
    }

    // 選択したイメージを数える。
    public static void countSelected() {
        // Counts the used flags only, whether or not a slot's bitmap is set, so the result runs
        // from 0 to 19.
        selectedCount = 0;
        for (int i = 0; i < cacheUsed.length; i++) {
            if (cacheUsed[i])
                selectedCount++;
        }
    }

    // すでにキャッシュしたイメージであるか否か
    public static boolean isCached(String _filename) {
        // Unlike getCachedBitmap, this requires the in-use flag as well as a matching key, so a
        // freed slot never counts as cached.
        for (int i = 0; i < cacheKeys.length; i++) {
            if (cacheUsed[i] && cacheKeys[i].equals(_filename)) {
                return true;
            }
        }
        return false;
    }

    // 次の空きメモリスロットを取得し、使用済みに。
    public static int allocateSlot() {
        // Marks the first free slot used and returns its index, or -1 when all 19 slots are taken.
        // The slot's key and bitmap are not touched, so the caller must fill both; until then the
        // slot already counts as selected.
        for (int i = 0; i < cacheUsed.length; i++) {
            if (!cacheUsed[i]) {
                cacheUsed[i] = true;
                return i;
            }
        }
        return -1;
    }

    // 次の有効なIconIdの値を取得し、1カウントアップする。
    public static int nextIconId() {
        // Reads column index 1 of the first IconMaxIp row, then adds one to MaxIp in the table, so
        // the value from before the increment is returned. The table must hold a row: on an empty
        // cursor moveToFirst returns false and getInt then fails.
        Cursor _cursor = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM IconMaxIp", null);
        _cursor.moveToFirst();
        int _MaxIp = _cursor.getInt(1);
        _cursor.close();
        AlbumDatabaseHelper.sharedDatabase.execSQL("UPDATE IconMaxIp SET MaxIp = MaxIp + 1");
        return _MaxIp;
    }
}
