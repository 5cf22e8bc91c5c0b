/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which Maven Central does not serve:
 * only the members ExoAudioPlayer calls. The playing is handed on to android.media.MediaPlayer
 * (see MediaPlayerExoPlayer), so the stream URL is really opened and played.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

/**
 * The media at a URI, read through a data source.
 */
public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    public Uri getUri() {
        return uri;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
