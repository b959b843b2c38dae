package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    static Map<String, List<Integer>> field;

    static class Named extends TypeToken<String> {
    }

    @Test
    public void toastShowsOrFallsBack() throws Exception {
        ToastUtils.show("前台");
        assertEquals("前台", ShadowToast.getTextOfLatestToast());
        Thread t = new Thread(() -> ToastUtils.show("后台"));
        t.start();
        t.join();
        assertEquals("前台", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertEquals("后台", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typeToken() throws Exception {
        TypeToken<Map<String, List<Integer>>> a = new TypeToken<Map<String, List<Integer>>>() {};
        assertEquals(Map.class, a.getRawType());
        assertTrue(a.getType() instanceof ParameterizedType);
        assertEquals("java.util.Map<java.lang.String, java.util.List<java.lang.Integer>>", a.toString());
        TypeToken<?> b = TypeToken.of(LibraryTest.class.getDeclaredField("field").getGenericType());
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new TypeToken<Map<String, List<Long>>>() {});
        TypeToken<String> s = TypeToken.of(String.class);
        assertEquals(String.class, s.getRawType());
        assertEquals(new Named(), s);
        assertEquals(s.hashCode(), new Named().hashCode());
        for (Runnable raw : new Runnable[]{() -> new TypeToken() {}, () -> new Named() {}}) {
            try {
                raw.run();
                fail();
            } catch (RuntimeException e) {
                assertEquals("Missing type parameter.", e.getMessage());
            }
        }
    }
}
