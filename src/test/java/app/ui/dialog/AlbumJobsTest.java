/*
 * End-to-end Robolectric tests of the local album and record pages of the main screen. Pictures
 * and recordings are written straight into the application's media and record folders, and each
 * page is opened through AlarmWorld's menu helper. The tests drive grid clicks, the edit popup's
 * buttons, the picture viewer and the local player, then check the files, the counts and the
 * intents started. setUp resets AlarmWorld before each test, and tearDown empties both folders
 * afterwards.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.myeye.AlarmWorld;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.LocalVideoActivity;
import com.mobile.myeye.activity.MyEyeMainActivity;
import com.mobile.myeye.activity.PictureListActivity;
import com.mobile.myeye.view.ViewPagerFixed;
import com.mobile.optimus.connect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs
public class AlbumJobsTest {
    /**
     * Set by openAlbum or by the record test, so the assertions can reach the opened screen's
     * pages.
     */
    MyEyeMainActivity main;

    @Before
    public void setUp() throws Exception {
        AlarmWorld.reset("a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() {
        for (String dir : new String[]{MyEyeApplication.mediaDir, MyEyeApplication.recordDir}) {
            for (File f : new File(dir).listFiles()) {
                f.delete(); // later tests count what live view saves there
            }
        }
    }

    /** A picture as live view or playback saves it (yyyyMMddHHmmss.jpg); a fisheye lens's has its header. */
    static File snapshot(String time, boolean fishEye) throws Exception {
        // Writes a blank 32 x 24 JPEG; its first two bytes, the start-of-image marker, go out
        // first so an optional header segment can sit right after them.
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        byte[] b = jpg.toByteArray();
        File file = new File(MyEyeApplication.mediaDir, time + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b, 0, 2);
            if (fishEye) {
                byte[] header = "FishEye lens 1".getBytes("ISO-8859-1");
                // Marker ff fe followed by a two-byte length that counts itself: the 14 text bytes
                // give 16.
                out.write(new byte[]{(byte) 0xff, (byte) 0xfe, 0, (byte) (header.length + 2)});
                out.write(header);
            }
            out.write(b, 2, b.length - 2);
        }
        return file;
    }

    /**
     * Waits until the grid has loaded the given number of pictures, since the page fills it after
     * opening.
     */
    private GridView openAlbum(final int pictures) throws Exception {
        main = AlarmWorld.openMain();
        AlarmWorld.menu(main, "LocalAlbum");
        final GridView grid = main.findViewById(R.id.picturelv);
        AlarmWorld.waitFor(() -> grid.getAdapter().getCount() == pictures);
        return grid;
    }

    private static View cell(GridView grid, int position) {
        // Builds a fresh cell for the position instead of finding a drawn child, so it reflects
        // the adapter's current state.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void albumSelectsDeletesTheSelectedSharesAndOpensTheViewer() throws Exception {
        File a = snapshot("20261216080000", false);
        File b = snapshot("20261216090000", false);
        File c = snapshot("20261216100000", false);
        GridView grid = openAlbum(3);
        // The description is the file name's yyyyMMddHHmmss time, reformatted.
        assertEquals("2026-12-16 08:00:00", ((TextView) cell(grid, 0).findViewById(R.id.description)).getText().toString());

        // The long press enters edit mode: it shows the edit popup and each cell's checkbox.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 0), 0, 0); // long press: selects it
        assertTrue(main.photoPage.popupWindow.isShowing());
        CheckBox third = cell(grid, 2).findViewById(R.id.delete_ib);
        assertEquals(View.VISIBLE, third.getVisibility());
        third.setPressed(true); // the user's tap
        third.performClick();
        // With the first and third pictures selected, delete removes those two files and leaves
        // only b in the grid.
        main.photoPage.editButtons.deleteBtn.performClick();
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertEquals(1, grid.getAdapter().getCount());

        main.photoPage.editButtons.shareBtn.performClick(); // nothing selected
        assertEquals("share_tip", ShadowToast.getTextOfLatestToast());
        main.photoPage.editButtons.selectAllBtn.performClick();
        main.photoPage.editButtons.shareBtn.performClick();
        // Sharing starts a chooser whose wrapped intent is SEND_MULTIPLE with a single stream, the
        // remaining picture.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertTrue(uris.get(0).getPath().endsWith(b.getName()));

        // Cancel leaves edit mode, so the next click opens the viewer instead of toggling a
        // selection.
        main.photoPage.editButtons.cancelBtn.performClick();
        assertFalse(main.photoPage.popupWindow.isShowing());
        grid.performItemClick(cell(grid, 0), 0, 0);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureListActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(b.getPath(), viewer.getBundleExtra("values").getStringArrayList("imgList").get(0));
    }

    @Test
    public void viewerSwipesSharesAndOpensAFishEyePicture() throws Exception {
        snapshot("20261216080000", false);
        File fish = snapshot("20261216090000", true);
        GridView grid = openAlbum(2);
        grid.performItemClick(cell(grid, 0), 0, 0);
        // The started intent is replayed into a real viewer, whose counter shows the position as
        // current/total.
        PictureListActivity viewer = Robolectric.buildActivity(PictureListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView page = viewer.findViewById(R.id.tv_pic_list_current);
        Button fishButton = viewer.findViewById(R.id.tv_pic_list_fish);
        assertEquals("1/2", page.getText().toString());
        // The fisheye button shows only while the current picture carries the fisheye header, so
        // it appears on the second one.
        assertTrue(fishButton.getVisibility() != View.VISIBLE);

        ((ViewPagerFixed) viewer.findViewById(R.id.vp_pic_list_list)).setCurrentItem(1); // swipe
        assertEquals("2/2", page.getText().toString());
        assertEquals(View.VISIBLE, fishButton.getVisibility());

        viewer.findViewById(R.id.iv_pic_list_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(fish.getName()));

        // A fisheye picture opens in the local video activity under localVideoPath, which displays
        // it as an image.
        fishButton.performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(LocalVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(fish.getPath(), open.getStringExtra("localVideoPath"));
        LocalVideoActivity shown = Robolectric.buildActivity(LocalVideoActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, shown.imageView.getVisibility());
        assertNotNull(((ImageView) shown.findViewById(R.id.iv_local_video)).getDrawable());
    }

    @Test
    public void localRecordsAreListedWithTheirLengthAndPlay() throws Exception {
        // Names hold the start and end times; 09:59:50 to 10:00:10 gives the 20s and 10:15:50 to
        // 10:17:10 gives the 1m20s shown below.
        File first = new File(MyEyeApplication.recordDir, "20261216095950-100010.mp4");
        File second = new File(MyEyeApplication.recordDir, "20261216101550-101710.mp4");
        for (File f : new File[]{first, second}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); // as a recording begins
            }
        }
        main = AlarmWorld.openMain();
        AlarmWorld.menu(main, "Local_Records");
        final GridView grid = main.videoPage.gridView;
        AlarmWorld.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, ((View) grid.getParent()).getVisibility());
        assertEquals("2026-12-16 09:59:50(20s)",
                ((TextView) cell(grid, 0).findViewById(R.id.description)).getText().toString());
        assertEquals("2026-12-16 10:15:50(1m20s)",
                ((TextView) cell(grid, 1).findViewById(R.id.description)).getText().toString());

        grid.performItemClick(cell(grid, 1), 1, 1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(second.getPath(), play.getStringExtra("localVideoPath"));
        LocalVideoActivity player = Robolectric.buildActivity(LocalVideoActivity.class, play).setup().get();
        assertEquals(View.VISIBLE, player.videoView.getVisibility());
        // Clicking a record passes its path as localVideoPath, and the player shows its video view
        // and starts playing.
        assertTrue(player.videoView.isPlaying());
    }
}
