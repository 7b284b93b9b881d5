/*
 * Drives tiCamera and tiCameraPreview against Robolectric's camera shadow through one lifecycle.
 * The camera opens with a 320x240 NV21 preview, logs its parameters, hands out a placeholder
 * frame, takes preview buffers, autofocuses, previews onto a surface and is released. The tiCamera
 * is created first and is read back through the shadow of its private Camera.
 */
package ti.dfusionmobile.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.hwswinfo.tiHwSwInfo;

@RunWith(RobolectricTestRunner.class)
public class tiCameraTest {

	@Test
	public void opensLogsFeedsBuffersFocusesAndPreviewsOnTheSurface() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		tiHwSwInfo.Initialize(activity);
		// NV21 is what getCameraPreviewFormat reports and what the log names YCbCr_420_SP.
		tiCamera camera = new tiCamera(320, 240, 320, 240, 15, ImageFormat.JPEG, ImageFormat.NV21);
		ShadowCamera device = shadowOf((Camera) ReflectionHelpers.getField(camera, "_camera"));
		assertEquals(320, camera.getCameraPreviewWidth());
		assertEquals(240, camera.getCameraPreviewHeight());
		assertEquals(ImageFormat.NV21, camera.getCameraPreviewFormat());
		camera.log_default_camera_parameters();
		camera.log_actual_camera_parameters();
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tiCamera.class.getName())) {
			log.add(item.msg);
		}
		assertTrue(log.contains("    (actual) preview            w x h = 320 x 240"));
		assertTrue(log.contains("    (actual) preview  pixel format    = YCbCr_420_SP"));

		// Before any preview callback, getFrame returns a placeholder of 320*240*1.5 = 115200
		// bytes. Indices 0..76799 hold the 76800 luma bytes, followed by the interleaved chroma.
		byte[] black = camera.getFrame();
		assertEquals(115200, black.length);
		// The last luma byte holds 0x10, video-range black, and the first two chroma bytes hold
		// 0x7F and 0x80.
		assertEquals(0x10, black[76799]);
		assertEquals(0x7F, black[76800]);
		assertEquals((byte) 0x80, black[76801]);

		tiCameraPreview preview = new tiCameraPreview(activity, camera);
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceChanged(preview.getHolder(), 0, 320, 240);
		assertSame(preview.getHolder(), device.getPreviewDisplay());
		assertTrue(device.isPreviewing());
		// Once the surface has a size, two callback buffers of one full frame each are queued.
		assertEquals(2, device.getAddedCallbackBuffers().size());
		assertEquals(115200, device.getAddedCallbackBuffers().get(0).length);

		byte[] dropped = new byte[115200];
		byte[] kept = new byte[115200];
		kept[0] = 42;
		// The first delivered buffer does not replace the frame, so getFrame still returns the
		// very same placeholder array. The next buffer does replace it.
		device.invokePreviewCallback(dropped);
		assertSame(black, camera.getFrame());
		device.invokePreviewCallback(kept);
		assertArrayEquals(kept, camera.getFrame());

		camera.doAutoFocus();
		assertTrue(device.hasRequestedAutoFocus());
		// The focus callback ends the pending request.
		device.invokeAutoFocusCallback(true, null);
		assertFalse(device.hasRequestedAutoFocus());

		// Destroying the surface stops the preview, and release() frees the camera.
		preview.surfaceDestroyed(preview.getHolder());
		assertFalse(device.isPreviewing());
		preview.release();
		assertTrue(device.isReleased());
	}
}
