/*
 * Runs the picker end to end under Robolectric with native graphics, so the JPEGs are really
 * encoded and decoded. Each test writes small JPEGs into the app's files directory and lists their
 * paths in MediaStoreRows, which answers the picker's media query. It then calls getPictures
 * through the app's page and opens the started picker from its intent. Taps go through freshly
 * made cell views, and the answer to the plug-in call is read back from the page and checked.
 */
package com.galrino.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.GridView;

import com.raldevio.iriseandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.Page;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {

    /** The phone's media store: one row for each picture. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Static so the registered provider sees what picture adds. startApp clears it, since it
         * otherwise keeps rows from earlier tests.
         */
        static final List<String> pictures = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are ignored, so rows come back in the order
            // added and the picker meets Download before DCIM.
            MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            for (String picture : pictures) {
                rows.addRow(new Object[] { picture });
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<com.raldevio.iriseandroid.MainActivity> app;
    private ActivityController<MainActivity> picker;
    private Page page;

    private static String picture(String folder, String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaStoreRows.pictures.add(file.getPath());
        return file.getPath();
    }

    @Before
    public void startApp() throws Exception {
        MediaStoreRows.pictures.clear();
        picture("Download", "d.jpg", Color.BLUE);
        picture("DCIM", "a.jpg", Color.RED);
        picture("DCIM", "b.jpg", Color.GREEN);
        picture("DCIM", "c.jpg", Color.YELLOW);
        // Registers the provider under the media authority that MediaStore's URIs use, before the
        // app starts.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        app = Robolectric.buildActivity(com.raldevio.iriseandroid.MainActivity.class).setup();
        page = new Page(app.get());
    }

    @After
    public void stopApp() {
        // Every test calls getPictures, so picker is always set by the time this runs.
        picker.destroy();
        app.destroy();
    }

    /** Calls getPictures, then does the phone's part: opens the screen that it started. */
    private String getPictures(String options) {
        String call = page.exec("ImagePicker", "getPictures", "[" + options + "]");
        // Robolectric only records a started activity, so the test builds the picker itself from
        // the recorded intent.
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        picker = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return call;
    }

    private void tap(int position) {
        GridView grid = picker.get().findViewById(R.id.id_gridView);
        // A new view is made for the position on each call, so every tap acts on a freshly bound
        // cell rather than one on screen.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.id_item_image).performClick();
    }

    @Test
    public void picksUpToTheMaximumAndAnswersBase64Jpegs() throws Exception {
        // At most two pictures, a 50 KB cap, and outputType 1, which answers with Base64 JPEGs.
        String call = getPictures("{\"maximumImagesCount\":2,\"size\":50,\"outputType\":1}");
        GridView grid = picker.get().findViewById(R.id.id_gridView);
        // DCIM's three pictures show first because getImages sorts folders by count.
        assertEquals(3, grid.getAdapter().getCount());

        tap(0);
        tap(1);
        // The third tap is over the limit: the toast appears and only two pictures stay selected.
        tap(2);
        assertEquals("不得超过2张", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MyAdapter.mSelectedImage.size());

        picker.get().findViewById(R.id.ok_button).performClick();
        String answer = page.answer(call);
        // The answer is S01, a space, then the JSON array, which therefore starts at index 4.
        assertTrue(answer.startsWith("S01 "));
        JSONArray pictures = new JSONArray(answer.substring(4));
        assertEquals(2, pictures.length());
        for (int i = 0; i < 2; i++) {
            byte[] jpeg = Base64.decode(pictures.getString(i), Base64.DEFAULT);
            // 0xFF 0xD8 is the JPEG start-of-image marker. The length check mirrors maxSize * 1024
            // in confirm.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
            assertTrue(jpeg.length <= 50 * 1024);
        }
        assertTrue(picker.get().isFinishing());
        assertTrue(MyAdapter.mSelectedImage.isEmpty());
    }

    @Test
    public void outputTypeZeroAnswersThePathsAndTheSelectionSurvivesAFolderSwitch() throws Exception {
        String call = getPictures("{\"maximumImagesCount\":9,\"outputType\":0}");
        tap(0);
        tap(1);
        // A second tap on position 1 deselects b.jpg, leaving only a.jpg selected from DCIM.
        tap(1);

        picker.get().findViewById(R.id.id_choose_dir).performClick();
        // Item 1 is Download, which sorts after DCIM (3) by count.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(0);

        picker.get().findViewById(R.id.ok_button).performClick();
        JSONArray paths = new JSONArray(page.answer(call).substring(4));
        // The paths are a.jpg from DCIM and then d.jpg from Download, in tap order, so the
        // selection outlived the adapter change.
        assertEquals(2, paths.length());
        assertTrue(paths.getString(0).endsWith("/DCIM/a.jpg"));
        assertTrue(paths.getString(1).endsWith("/Download/d.jpg"));
    }

    @Test
    public void aPictureThatCannotBeDecodedStaysUnselected() throws Exception {
        // Three bytes that decode as no picture. Added last, this file is position 3 in DCIM.
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/e.jpg");
        Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
        MediaStoreRows.pictures.add(broken.getPath());
        getPictures("{\"maximumImagesCount\":9,\"outputType\":1}");
        tap(3);
        assertTrue(MyAdapter.mSelectedImage.isEmpty());
        tap(0);
        tap(0);
        // Tapping position 0 twice selects and then deselects a.jpg, so the bitmap list ends empty
        // too.
        assertTrue(MyAdapter.mSelectedImageV.isEmpty());
    }
}
