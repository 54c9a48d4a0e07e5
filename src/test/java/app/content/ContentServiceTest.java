/*
 * Sets up OpenApi with key pairs read from a properties file and calls the content service's
 * splash and banner requests, which answer through a code, message, data callback. Success returns
 * code 0 and writes cache files at AppPaths that other screens read. The second test sets the
 * service up again with a wrong content secret and checks the refusal. It also checks that the
 * refusal leaves the banner cache as it was and creates no popup config file.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.SelneTix.tools.GsonUtil;
import com.jalsario.openapi.response.BannerResponse;
import com.jalsario.openapi.response.SplashResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.state.AppPaths;
import kotlin.Unit;
import openapi.AuthConfig;
import openapi.OpenApi;
import standin.server.StandInServer;
import testing.AppRule;

/** The OpenApi content service against the stand-in server: splash and banners, and its signature check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentServiceTest {
    @Rule
    public final AppRule host = new AppRule();

    /** OpenApi set up as AIApplication.initNetwork does, with the key pairs of the native stand-in. */
    private static void initOpenApi(String contentSecret) throws Exception {
        // The path is relative to the working directory the tests run in.
        Properties keys = StandInServer.loadProperties(Paths.get("stubs/standin.properties"));
        // Only the content secret can be replaced: null keeps the file's secret, while the basic
        // pair is always the file's.
        AuthConfig config = new AuthConfig.Builder(false)
                .addBasicKeyPair(keys.getProperty("guestYSA"), keys.getProperty("guestMMA"))
                .addContentKeyPair(keys.getProperty("guestXYSA"), contentSecret == null ? keys.getProperty("guestXMMA") : contentSecret)
                .build();
        // Each call initialises OpenApi again, and the second test relies on that to swap the
        // secret between two requests.
        OpenApi.INSTANCE.init((Application) RuntimeEnvironment.getApplication(), config, null);
    }

    /**
     * Hands the request a callback that keeps the code and data, drops the message, and releases
     * the latch. It waits up to 20 s, fails with "no answer", and returns [code, data].
     */
    private static <T> Object[] await(java.util.function.Consumer<kotlin.jvm.functions.Function3<Integer, String, T, Unit>> call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        call.accept((code, msg, data) -> {
            answer.set(new Object[]{code, data});
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        return answer.get();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void splashAndBannersComeFromTheServerAndAreCachedForTheScreens() throws Exception {
        initOpenApi(null);
        ContentRequestServiceImpl content = OpenApi.INSTANCE.getContentService();

        Object[] splash = await(content::getSplash);
        assertEquals(0, splash[0]);
        SplashResponse.SplashBean bean = ((SplashResponse) splash[1]).getResult().get(0);
        assertEquals(2, bean.getFileType());
        // Splash file URLs must be built on the configured base URL.
        assertTrue(bean.getFileUrl(), bean.getFileUrl().startsWith(ServerSettings.getBaseUrl()));
        // SplashRepository.initFromCache reads this file
        assertEquals(1, GsonUtil.getGson().fromJson(read(AppPaths.splashCachePath), SplashResponse.class).getResult().size());

        Object[] banners = await(content::getBanner);
        assertEquals(0, banners[0]);
        assertEquals(2, ((BannerResponse) banners[1]).getResult().size());
        // BannerModel.loadCachedBanners reads this file
        BannerResponse cached = GsonUtil.getGson().fromJson(read(AppPaths.bannerCacheFile), BannerResponse.class);
        assertEquals("banner_face_swap", cached.getResult().get(0).getTrackingName());
    }

    @Test
    public void aRequestWithAWrongSignatureIsRefusedAndKeepsTheCache() throws Exception {
        initOpenApi(null);
        // A good request first fills the banner cache, so there is a file to compare after the
        // refusal.
        assertEquals(0, await(OpenApi.INSTANCE.getContentService()::getBanner)[0]);
        String before = read(AppPaths.bannerCacheFile);

        initOpenApi("not-the-secret");
        Object[] refused = await(OpenApi.INSTANCE.getContentService()::getBanner);
        // A refusal has a non-zero code and no data.
        assertNotEquals(0, refused[0]);
        assertEquals(null, refused[1]);
        assertEquals(before, read(AppPaths.bannerCacheFile));
        assertFalse(new File(AppPaths.popupConfigFile).exists());
    }
}
