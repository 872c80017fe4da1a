/*
 * Exercises image picking. A MediaProvider registered under the media authority supplies the
 * media-store rows, AlbumDirectoryActivity lists folders from them, and a folder tap opens
 * AlbumActivity, where grid taps select images. Picks land in the static
 * TempAlbumResource.mSelectedAlbumList, and paths in LearningWriteShareActivity.allSelectImageList
 * count toward the nine-image limit. Both are static state shared across tests, which is why
 * tearDown clears them.
 */
package com.selmelia.weike.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.QueryProvider;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.learning.AlbumDirectoryActivity;
import com.selmelia.weike.android.activity.learning.LearningWriteShareActivity;
import com.selmelia.weike.android.helper.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking images of one album directory from the media store. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /** The device's media store: three images in the camera folder, one in the downloads folder. */
    public static class MediaProvider extends QueryProvider {
        /**
         * Values in each row follow the column order of the caller's projection: four per image
         * row and two per thumbnail row. Any other URI yields an empty cursor with the requested
         * columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The rows mix folders and are not in id order: three Camera rows (c, b, a) and one
            // Download row give the two folders and the Camera count of 3 checked below.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[] {"3", "/sdcard/DCIM/Camera/c.jpg", "cam", "Camera"});
                cursor.addRow(new Object[] {"2", "/sdcard/DCIM/Camera/b.jpg", "cam", "Camera"});
                cursor.addRow(new Object[] {"9", "/sdcard/Download/d.jpg", "dl", "Download"});
                cursor.addRow(new Object[] {"1", "/sdcard/DCIM/Camera/a.jpg", "cam", "Camera"});
            } else if (uri.equals(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI)) {
                // Only image b has a thumbnail row.
                cursor.addRow(new Object[] {"2", "/sdcard/DCIM/.thumbnails/b.jpg"});
            }
            return cursor;
        }
    }

    /**
     * These lists are static and outlive each activity, so they are cleared here; otherwise one
     * test's picks and the eight preset paths would carry into the next test.
     */
    @After
    public void tearDown() {
        LearningWriteShareActivity.allSelectImageList.clear();
        TempAlbumResource.mTempAlbumImageMap.clear();
        TempAlbumResource.mSelectedAlbumList.clear();
    }

    /**
     * The multi-select flag goes to the directory screen under the key isMiltiSelectImage, and
     * AlbumActivity is built from the intent the folder tap started. visible() gives the grid
     * child views that tap() can click.
     */
    private AlbumActivity openCameraFolder(boolean multiple) {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Intent launch = new Intent().putExtra("isMiltiSelectImage", multiple);
        AlbumDirectoryActivity directory = Robolectric.buildActivity(AlbumDirectoryActivity.class, launch).setup().get();
        ListView folders = findList(directory.getWindow().getDecorView());
        assertEquals(2, folders.getCount());
        assertEquals("Camera（3）", folders.getItemAtPosition(0));
        folders.performItemClick(null, 0, 0);
        Intent intent = shadowOf(directory).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().visible().get();
    }

    /**
     * Searches the view tree depth-first and returns the first ListView found, or null when there
     * is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks a grid cell the way a touch would, passing the cell's view with its position as both
     * position and id.
     */
    private static void tap(AlbumActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.albumGridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static List<String> picked() {
        List<String> paths = new ArrayList<String>();
        for (ImageItem item : TempAlbumResource.mSelectedAlbumList) {
            paths.add(item.imagePath);
        }
        return paths;
    }

    @Test
    public void theChosenImagesOfAFolderAreReturnedOnDone() {
        AlbumActivity activity = openCameraFolder(true);
        GridView grid = (GridView) activity.findViewById(R.id.albumGridView);
        assertEquals(3, grid.getCount());
        TextView done = (TextView) activity.findViewById(R.id.rightBtn);
        // Done starts disabled while nothing is picked.
        assertFalse(done.isEnabled());

        // Grid order follows the provider's Camera rows: position 0 is c, 1 is b and 2 is a.
        // Picking c, a, b and then b again deselects b, leaving two picks in tap order, so done
        // reads 2 of the 9 allowed.
        tap(activity, 0);
        tap(activity, 2);
        tap(activity, 1);
        tap(activity, 1);
        assertEquals("完成 (2/9)", done.getText().toString());
        done.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(java.util.Arrays.asList("/sdcard/DCIM/Camera/c.jpg", "/sdcard/DCIM/Camera/a.jpg"), picked());
    }

    @Test
    public void aSingleChoiceReturnsAtOnceAndTheLimitStopsFurtherPicks() {
        AlbumActivity single = openCameraFolder(false);
        assertEquals(View.GONE, single.findViewById(R.id.rightBtn).getVisibility());
        // Without multi-select, a single tap returns b and finishes the screen straight away.
        tap(single, 1);
        assertTrue(single.isFinishing());
        assertEquals(java.util.Arrays.asList("/sdcard/DCIM/Camera/b.jpg"), picked());
        TempAlbumResource.mSelectedAlbumList.clear();

        // Eight images already chosen elsewhere leave room for 9 − 8 = 1, so the first tap is
        // taken, the second is refused with a toast, and the counter stays at 1/1.
        for (int i = 0; i < 8; i++) {
            LearningWriteShareActivity.allSelectImageList.add("/sdcard/weike/" + i + ".jpg");
        }
        AlbumActivity limited = openCameraFolder(true);
        tap(limited, 0);
        tap(limited, 1);
        assertEquals("你最多只能选择1张照片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成 (1/1)", ((TextView) limited.findViewById(R.id.rightBtn)).getText().toString());
    }
}
