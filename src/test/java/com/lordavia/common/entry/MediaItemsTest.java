/*
 * Checks that the media entities survive both ways they are copied: a Video through an Android
 * Parcel and its CREATOR, and an Audio holding a Uri through Java serialization. Robolectric's
 * runner provides the Parcel and Uri implementations these need on the JVM.
 */
package com.lordavia.common.entry;

import android.net.Uri;
import android.os.Parcel;

import com.lordavia.commonapi.util.entity.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaItemsTest {
    @Test
    public void aVideoKeepsItsTitleArtistAndPathThroughAParcel() {
        Video video = new Video();
        video.setUri(Uri.parse("content://media/external/video/media/7"));
        video.setTitle("Lesson");
        video.setArtist("Teacher");
        video.setPath("/sdcard/Movies/lesson.mp4");
        video.setDuration(90000);
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 after writing; otherwise CREATOR would start
        // reading at the end of the written data.
        parcel.setDataPosition(0);
        Video copy = Video.CREATOR.createFromParcel(parcel);
        assertEquals("Lesson", copy.getTitle());
        assertEquals("Teacher", copy.getArtist());
        assertEquals("/sdcard/Movies/lesson.mp4", copy.getPath());
        assertEquals(90000, copy.getDuration());
    }

    @Test
    public void anAudioWithAUriSerializes() throws Exception {
        Audio audio = new Audio();
        audio.setPath("/sdcard/Music/song.mp3");
        audio.setUri(Uri.parse("content://media/external/audio/media/3"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization throws NotSerializableException for any non-transient field whose
        // object cannot be serialized. Finishing the round trip with a Uri set is therefore the
        // main check, and only the path is compared.
        new ObjectOutputStream(bytes).writeObject(audio);
        Audio copy = (Audio) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(audio.getPath(), copy.getPath());
    }
}
