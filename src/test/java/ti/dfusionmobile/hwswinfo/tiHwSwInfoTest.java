/*
 * Checks tiHwSwInfo's static device and package description, its log listing, camera-size
 * adaptation and its GPU check. The initialized flag is reset and Build.MANUFACTURER is set by
 * reflection first, so Initialize runs from a known state.
 */
package ti.dfusionmobile.hwswinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.hardware.Camera;
import android.os.Build;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.render.StandInGL;

@RunWith(RobolectricTestRunner.class)
public class tiHwSwInfoTest {

	@Test
	public void describesTheDeviceAndThePackageFromTheFirstContext() {
		ReflectionHelpers.setStaticField(tiHwSwInfo.class, "_bIsInitialized", false);
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Samsung");
		tiHwSwInfo.Initialize(RuntimeEnvironment.getApplication());
		// A second Initialize with a context reporting another package changes nothing, and the
		// first context's values stay.
		tiHwSwInfo.Initialize(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return "other.package";
			}
		});
		assertTrue(tiHwSwInfo.getIsInitialized());
		assertEquals("com.vallarix.volvo", tiHwSwInfo.getPackageName());
		assertEquals("1.0", tiHwSwInfo.getPackageVersionName());
		assertEquals("Samsung", tiHwSwInfo.getManufacturerString());
		assertEquals(Build.MODEL, tiHwSwInfo.getModelString());
		assertEquals(tiHwSwInfo.APIVERSION_UNKNOWN, tiHwSwInfo.getAPIVersion());
		assertTrue(tiHwSwInfo.getSupportsLayeredMode());

		tiHwSwInfo.log_listing();
		assertTrue(ShadowLog.getLogsForTag(tiHwSwInfo.class.getName()).stream()
				.anyMatch(item -> item.msg.equals("\tPackage Name                = com.vallarix.volvo")));

		// A requested 320x240 size comes back unchanged.
		Camera.Size size = tiHwSwInfo.getAdaptedCameraSize(320, 240);
		assertEquals(320, size.width);
		assertEquals(240, size.height);

		assertTrue(tiHwSwInfo.check_gpu(StandInGL.GL));
		GL10 software = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> "Android PixelFlinger 1.4");
		assertFalse(tiHwSwInfo.check_gpu(software));
	}
}
