package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalsario.ai.photo.feature.edit.visual.Editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLBaseView;
import testing.HostBlur;
import testing.HostGl;
import testing.HostMediaStore;

/**
 * The program's start on its Robolectric host: the Application of the manifest, then the launcher
 * activity (or -Dstart.activity with -Dstart.extras=k=v,... as String extras, k:int=v as an int, and
 * -Dstart.data=uri) taken to resumed; each activity that a screen starts is followed. Each screen is
 * drawn into target/start/NN-Name.png and its texts are printed (and written to
 * target/start/screens.txt). -Dstart.click=id,... taps those views (by id name; id:n the n-th item
 * shown in that list or grid) in turn, on whichever screen shows them. The app's data stays in
 * target/start/data between runs, as on a device; -Dstart.fresh=true starts as a new install. The
 * stand-in server of stubs/ runs in the same process while the app runs. The host has the tests' GL
 * device and blur (a GL view is drawn with the photo it shows), and its media store holds two photos
 * in DCIM/Camera, the newest the editor tests' face.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class, HostBlur.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
    private static final Path OUT = Paths.get("target", "start").toAbsolutePath();
    private static final int MAX_SCREENS = 12;
    private int shot;
    private final List<String> log = new ArrayList<>();

    /** to the test's output and to target/start/screens.txt */
    private void say(String line) {
        System.out.println("[start] " + line);
        log.add(line);
    }

    @Test
    public void start() throws Exception {
        Path data = OUT.resolve("data");
        if (Boolean.getBoolean("start.fresh")) deleteTree(data);
        Files.createDirectories(OUT);
        try (Stream<Path> old = Files.list(OUT)) {
            for (Path p : (Iterable<Path>) old::iterator) if (p.toString().endsWith(".png")) Files.delete(p);
        }
        Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.jalsario.ai-dataDir");
        copyTree(data, dataDir);
        startServer();

        if (Boolean.getBoolean("start.log")) org.robolectric.shadows.ShadowLog.stream = System.out;   // the app's log
        Application app = RuntimeEnvironment.getApplication();   // onCreate of the manifest's Application
        say("application " + app.getClass().getName());
        HostGl.install(app);
        photos(app);
        Intent intent = firstIntent(app);
        List<String> clicks = new ArrayList<>();
        for (String c : System.getProperty("start.click", "").split(",")) if (!c.trim().isEmpty()) clicks.add(c.trim());

        List<Activity> shown = new ArrayList<>();
        Activity from = null;   // the screen that started [intent]
        Activity front = null;   // the screen last opened, which the clicks tap
        while (intent != null && shown.size() < MAX_SCREENS) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                allow(app, from, intent);
                intent = null;
            } else if (intent.getComponent() == null && app.getPackageManager().resolveActivity(intent, 0) == null) {
                say("not followed (no activity of the app): " + intent);
                break;
            } else {
                front = launch(app, intent);
                shown.add(front);
                from = front;
                intent = shadowOf(front).getNextStartedActivity();
            }
            while (intent == null && !clicks.isEmpty()) {
                View v = find(front, clicks.get(0));
                if (v == null) break;
                say("click " + clicks.remove(0));
                tap(v);
                settle(Duration.ofSeconds(1));
                if (front.isFinishing()) {   // the screen closed: the user sees the one under it
                    say("closed " + front.getClass().getSimpleName());
                    for (Activity a : shown) if (!a.isFinishing()) front = a;
                }
                draw(front);
                intent = shadowOf(front).getNextStartedActivity();
                from = front;
            }
            if (intent == null) {
                // a screen may start the next one from a later activity of the stack (e.g. a fragment)
                for (Activity a : shown) {
                    intent = shadowOf(a).getNextStartedActivity();
                    from = a;
                    if (intent != null) break;
                }
            }
        }
        deleteTree(data);
        copyTree(dataDir, data);
        say("screens " + shown.size() + ", pictures in " + OUT);
        Files.write(OUT.resolve("screens.txt"), log);
    }

    /** The system's permission dialog, answered as a user who allows what the screen asks. */
    private void allow(Application app, Activity from, Intent request) throws InterruptedException {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(names);
        say("allow " + String.join(", ", names));
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));   // all PERMISSION_GRANTED
        settle(Duration.ofSeconds(1));
    }

    /** The stand-in server of stubs/ (-Dstart.server=class, "" for none), in this process. */
    private void startServer() throws Exception {
        String name = System.getProperty("start.server", "standin.server.StandInServer");
        if (name.isEmpty()) return;
        Class<?> server;
        try {
            server = Class.forName(name);
        } catch (ClassNotFoundException e) {
            say("no stand-in server " + name);
            return;
        }
        server.getMethod("start").invoke(null);
        say("server " + name);
    }

    private Intent firstIntent(Application app) {
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) throw new IllegalStateException("the manifest names no launcher activity");
            intent.setComponent(new ComponentName(app, ri.activityInfo.name));
        } else {
            if (name.startsWith(".")) name = app.getPackageName() + name;
            intent = new Intent().setComponent(new ComponentName(app, name));
        }
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            String k = kv.substring(0, eq).trim(), v = kv.substring(eq + 1).trim();
            // a String, as the app reads tid, gid, extra_file_name ...; k:int=v for getIntExtra
            if (k.endsWith(":int")) intent.putExtra(k.substring(0, k.length() - 4), Integer.parseInt(v));
            else intent.putExtra(k, v);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Application app, Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) throw new IllegalStateException("no activity for " + intent);
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent.setComponent(cn);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        say(cls.getSimpleName() + " " + intent);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        c.setup();   // create, start, post-create, resume, visible
        Activity a = c.get();
        // the screen's own timers (a splash's delay, a posted layout pass) run as on a device
        settle(Duration.ofSeconds(6));
        draw(a);
        return a;
    }

    /** The device's time passes, on the screen's clock and for the app's worker threads alike. */
    private static void settle(Duration d) throws InterruptedException {
        for (long ms = 0; ms < d.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void draw(Activity a) throws IOException {
        View root = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        if (root.getWidth() != w || root.getHeight() != h) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        surfaces(root, true);
        root.draw(new Canvas(bmp));
        surfaces(root, false);
        File f = OUT.resolve(String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName())).toFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        say("screen " + a.getClass().getSimpleName() + " -> " + f);
        for (String t : texts) say("  text: " + t);
    }

    /**
     * A GL view's surface, which the host's window doesn't compose: the photo that the view shows
     * (GLBaseView), fitted into it, as its foreground while the screen is drawn (views above it stay above).
     */
    private static void surfaces(View v, boolean on) {
        if (v instanceof GLBaseView && v.getWidth() > 0) {
            RawImage shown = ((GLBaseView) v).RawImageObj();
            BitmapDrawable photo = null;
            if (on && shown != null) {
                Bitmap b = shown.resample2JavaBmp(Bitmap.Config.ARGB_8888);
                float s = Math.min(v.getWidth() / (float) b.getWidth(), v.getHeight() / (float) b.getHeight());
                b = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * s), Math.round(b.getHeight() * s), true);
                b.setDensity(Bitmap.DENSITY_NONE);
                photo = new BitmapDrawable(v.getResources(), b);
                photo.setGravity(Gravity.CENTER);
            }
            v.setForeground(photo);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) surfaces(g.getChildAt(i), on);
        }
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    /** The view of this id name that the screen shows (id:n the n-th item shown in that list or grid), once it shows it. */
    private static View find(Activity a, String name) throws InterruptedException {
        String[] p = name.split(":");
        int id = a.getResources().getIdentifier(p[0], "id", a.getPackageName());
        for (int i = 0; id != 0 && i < 50; i++) {
            View v = a.getWindow().getDecorView().findViewById(id);
            if (v != null && p.length > 1) v = ((ViewGroup) v).getChildAt(Integer.parseInt(p[1]));
            if (v != null && v.isShown()) return v;
            settle(Duration.ofMillis(200));   // e.g. a list that fills from a worker thread
        }
        return null;
    }

    /** A tap: on an item of a list or grid it is the list's item click. */
    private static void tap(View v) {
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else if (!v.isClickable() && v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
            tap(((ViewGroup) v).getChildAt(0));   // a cell that doesn't listen: the finger lands on what fills it
        } else {
            v.performClick();
        }
    }

    /** The device's photos, as a camera leaves them: the editor tests' face and, older, one without a face. */
    private static void photos(Application app) throws Exception {
        HostMediaStore.install();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        Bitmap sky = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        sky.eraseColor(Color.rgb(130, 180, 230));
        File plain = new File(camera, "sky.jpg");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            sky.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        plain.setLastModified(System.currentTimeMillis() - 60_000);
        HostMediaStore.picture(app, plain);
        HostMediaStore.picture(app, Editor.photo(camera));
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            s.sorted((a, b) -> b.getNameCount() - a.getNameCount()).forEach(x -> x.toFile().delete());
        }
    }
}
