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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

/**
 * The program's start on its Robolectric host: the Application of the manifest, then the launcher
 * activity (or -Dstart.activity with -Dstart.extras=k=v,... as Strings, k:int=v an int, and -Dstart.data=uri) taken to resumed;
 * each activity that a screen starts is followed. Each screen is drawn into target/start/NN-Name.png
 * and its texts are printed (and written to target/start/screens.txt). -Dstart.click=id,... taps
 * those views (by id name) in turn, on whichever screen shows them. The app's data stays in
 * target/start/data between runs, as on a device; -Dstart.fresh=true starts as a new install. The
 * stand-in server of stubs/ runs in the same process while the app runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        Intent intent = firstIntent(app);
        List<String> clicks = new ArrayList<>();
        for (String c : System.getProperty("start.click", "").split(",")) if (!c.trim().isEmpty()) clicks.add(c.trim());

        List<Activity> shown = new ArrayList<>();
        Activity from = null;   // the screen that started [intent]
        while (intent != null && shown.size() < MAX_SCREENS) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                allow(app, from, intent);
                intent = null;
            } else if (intent.getComponent() == null && app.getPackageManager().resolveActivity(intent, 0) == null) {
                say("not followed (no activity of the app): " + intent);
                break;
            } else {
                Activity activity = launch(app, intent);
                shown.add(activity);
                from = activity;
                intent = shadowOf(activity).getNextStartedActivity();
                while (intent == null && !clicks.isEmpty()) {
                    View v = findByIdName(activity, clicks.get(0));
                    if (v == null) break;
                    clicks.remove(0);
                    say("click " + activity.getResources().getResourceEntryName(v.getId()));
                    v.performClick();
                    settle(Duration.ofSeconds(1));
                    draw(activity);
                    intent = shadowOf(activity).getNextStartedActivity();
                }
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
    private void allow(Application app, Activity from, Intent request) {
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

    private static void settle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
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
        root.draw(new Canvas(bmp));
        File f = OUT.resolve(String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName())).toFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        say("screen " + a.getClass().getSimpleName() + " -> " + f);
        for (String t : texts) say("  text: " + t);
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

    private static View findByIdName(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        View v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
        return v != null && v.isShown() ? v : null;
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
