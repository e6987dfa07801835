/*
 * Drives the Authority activity under Robolectric and checks its permission list, keyword search,
 * stored manifest path and import into a manifest file. Each test gets a fresh activity from
 * launch, which drains the main looper so the list is filled before any assertion. The dialog
 * helpers open a dialog from a menu item or a list row, press its positive button and drain the
 * looper again, so toasts and list changes are visible. Tests hand a manifest path to the activity
 * by writing it with PrefsUtils under the key ManifestPath.
 */
package laugh.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.laugh.PrefsUtils;
import com.laugh.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthorityTest
{
	/**
	 * Declares INTERNET already, so the first entry shows as declared, and gives the import test a
	 * known manifest tag to insert after.
	 */
	private static final String MANIFEST = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"a.b\">\n"
		+ "\t<uses-permission android:name=\"android.permission.INTERNET\" />\n</manifest>\n";

	/**
	 * A fresh directory for each test, removed afterwards, so manifest files never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Authority launch()
	{
		Authority activity = Robolectric.setupActivity(Authority.class);
		// Runs the tasks the activity posted while starting, which the list and toolbar need
		// before they can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private RecyclerView list(Authority activity)
	{
		return activity.findViewById(R.id.recyclerView);
	}

	private TextView row(Authority activity, int position, int id)
	{
		// findViewHolderForAdapterPosition gives null for a row that is not laid out, so only the
		// first rows are read.
		return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	/** Types text into the menu item's dialog, presses its positive button and returns what it offered. */
	private String answer(Authority activity, int item, String text)
	{
		shadowOf(activity).clickMenuItem(item);
		// The cast assumes the menu item opened an AppCompat AlertDialog holding an EditText with
		// id edittext.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edittext = dialog.findViewById(R.id.edittext);
		// Read before the text is replaced, to capture what the dialog pre-filled, such as the
		// last keyword or the stored path.
		String shown = edittext.getText().toString();
		edittext.setText(text);
		confirm(dialog);
		return shown;
	}

	private void confirm(AlertDialog dialog)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains work posted by the button's handler, such as the list refresh or the toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the first entry and returns the dialog it opened, if any. */
	private AlertDialog tapFirstEntry(Authority activity)
	{
		((View) row(activity, 0, R.id.name).getParent()).performClick();
		// Gives null only while no dialog has been shown in this test; a dialog left over from an
		// earlier tap would be returned again.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String manifestPath(String content) throws Exception
	{
		// newFile fails if the name already exists, so each test calls manifestPath at most once.
		File file = folder.newFile("AndroidManifest.xml");
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void launchListsEveryAssetEntryUnderTheTitle() throws Exception
	{
		// Reads the asset straight from the source tree, so the working directory must be the
		// module root; entry 1 is compared field by field with row 1.
		JSONArray json = new JSONArray(new String(Files.readAllBytes(new File("src/main/assets/json/authority.json").toPath()), StandardCharsets.UTF_8));
		Authority activity = launch();
		assertEquals(json.length(), list(activity).getAdapter().getItemCount());
		assertEquals(json.getJSONObject(1).getString("Name"), row(activity, 1, R.id.name).getText().toString());
		assertEquals(json.getJSONObject(1).getString("AuthorityName"), row(activity, 1, R.id.authority_name).getText().toString());
		assertEquals(json.getJSONObject(1).getString("message"), row(activity, 1, R.id.message).getText().toString());
		assertEquals("权限列表", ((Toolbar) activity.findViewById(R.id.toolbar_1)).getTitle().toString());
	}

	@Test
	public void upButtonAndBackKeyClose()
	{
		Authority activity = launch();
		// android.R.id.home is the toolbar's up button.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		activity = launch();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchFiltersFromTheFullListAndEmptyKeywordRestoresIt()
	{
		Authority activity = launch();
		int all = list(activity).getAdapter().getItemCount();
		Toolbar toolbar = activity.findViewById(R.id.toolbar_1);
		answer(activity, R.id.search, "位置");
		assertEquals(2, list(activity).getAdapter().getItemCount());
		// A second keyword searches the full list, not the two results.
		answer(activity, R.id.search, "INTER.ET");
		// Treated as an expression, the dot matches the N, so only android.permission.INTERNET
		// remains, and the keyword appears in the subtitle.
		assertEquals(1, list(activity).getAdapter().getItemCount());
		assertEquals("android.permission.INTERNET", row(activity, 0, R.id.authority_name).getText().toString());
		assertEquals("搜索：INTER.ET", toolbar.getSubtitle().toString());
		// A keyword that is no valid expression is searched for as plain text.
		answer(activity, R.id.search, "网络(");
		// No entry contains the literal text 网络(, so nothing matches.
		assertEquals(0, list(activity).getAdapter().getItemCount());
		// The dialog offers the last keyword; an empty keyword brings back every entry and clears
		// the subtitle.
		assertEquals("网络(", answer(activity, R.id.search, ""));
		assertEquals(all, list(activity).getAdapter().getItemCount());
		assertNull(toolbar.getSubtitle());
	}

	@Test
	public void pathIsStoredAndOfferedAgain()
	{
		Authority activity = launch();
		// The path is stored as typed, although no file exists there.
		answer(activity, R.id.path, "/x/AndroidManifest.xml");
		assertEquals("/x/AndroidManifest.xml", PrefsUtils.read(activity, "ManifestPath", null));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("/x/AndroidManifest.xml", answer(activity, R.id.path, ""));
	}

	@Test
	public void declaredPermissionsAreRed() throws Exception
	{
		// Written through the application before launch, so the activity finds the path while
		// starting.
		PrefsUtils.write(RuntimeEnvironment.getApplication(), "ManifestPath", manifestPath(MANIFEST));
		Authority activity = launch();
		// Declared permissions are drawn red, the rest black.
		assertEquals(Color.RED, row(activity, 0, R.id.name).getCurrentTextColor());
		assertEquals(Color.BLACK, row(activity, 1, R.id.name).getCurrentTextColor());
	}

	@Test
	public void importInsertsThePermissionAfterTheManifestTag() throws Exception
	{
		String path = manifestPath(MANIFEST);
		PrefsUtils.write(RuntimeEnvironment.getApplication(), "ManifestPath", path);
		AlertDialog dialog = tapFirstEntry(launch());
		assertEquals("你确定要把权限 访问网络 导入到你的工程？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		confirm(dialog);
		// The commented permission line is inserted right after the manifest opening tag, indented
		// by a tab, ahead of the existing lines.
		assertEquals(MANIFEST.replace("package=\"a.b\">", "package=\"a.b\">\n\t<!-- 访问网络 -->\n\t<uses-permission android:name=\"android.permission.INTERNET\" />"),
			new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importNeedsAStoredPathToAnExistingFile()
	{
		Authority activity = launch();
		// Without a stored path the tap only shows a toast and opens no dialog.
		assertNull(tapFirstEntry(activity));
		assertEquals("请先设置Mainfest路径", ShadowToast.getTextOfLatestToast());

		File missing = new File(folder.getRoot(), "missing.xml");
		// A path to a missing file still opens the dialog; confirming shows a failure toast and
		// creates no file.
		PrefsUtils.write(activity, "ManifestPath", missing.getPath());
		confirm(tapFirstEntry(activity));
		assertEquals("导入失败：文件不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(missing.exists());
	}
}
