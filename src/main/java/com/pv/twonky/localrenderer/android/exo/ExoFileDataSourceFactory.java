/*
 * Creates a new ExoFileDataSource on each request, and every instance shares the single listener,
 * possibly null, given to the factory.
 */
package com.pv.twonky.localrenderer.android.exo;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Gives out {@link ExoFileDataSource} instances.
 */
public final class ExoFileDataSourceFactory implements DataSource.Factory {

  private final TransferListener<? super ExoFileDataSource> listener;

  /**
   * Sources made by this factory report no transfer events.
   */
  public ExoFileDataSourceFactory()
  {
    this(null);
  }

  public ExoFileDataSourceFactory(TransferListener<? super ExoFileDataSource> listener)
  {
    this.listener = listener;
  }

  @Override
  public DataSource createDataSource() {
    return new ExoFileDataSource(listener);
  }

}
