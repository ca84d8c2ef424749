// Stand-in for the phone's MediaMetadataRetriever (Robolectric is the host): the duration is read
// from the real file with Debian's ffprobe; a file that is no media is refused as on a phone.
package phone;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class PhoneMetadataRetriever extends ShadowMediaMetadataRetriever {
    @Override
    @Implementation
    protected void setDataSource(String path) {
        int duration = Phone.durationMillis(path);
        if (duration < 0) {
            throw new IllegalArgumentException("Not a media file: " + path);
        }
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        super.setDataSource(path);
    }
}
