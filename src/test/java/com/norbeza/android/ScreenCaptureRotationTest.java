/*
 * Checks that after a configuration change, which MediaProjectionService handles by building a new
 * ImageReader, the new reader carries the same frame listener the service holds in
 * ImageReaderOnImage.
 */
package com.norbeza.android;

import static org.junit.Assert.assertSame;

import android.content.res.Configuration;
import android.media.ImageReader;

import com.norbeza.android.SreenRecorder.MediaProjectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScreenCaptureRotationTest {

    @Test
    public void theNewReaderAfterARotationQueuesFramesAsAtStart() {
        MediaProjectionService service = Robolectric.setupService(MediaProjectionService.class);
        // A nonzero destination size is set so the rebuilt reader gets valid dimensions.
        ReflectionHelpers.setField(service, "dstW", 64);
        ReflectionHelpers.setField(service, "dstH", 48);

        service.onConfigurationChanged(new Configuration());

        ImageReader reader = ReflectionHelpers.getField(service, "imageReader");
        Object framesListener = ReflectionHelpers.getField(service, "ImageReaderOnImage");
        // mListener is the private listener field of ImageReader; finding the service's own
        // listener there shows it was attached to the new reader.
        assertSame(framesListener, ReflectionHelpers.getField(reader, "mListener"));
    }
}
