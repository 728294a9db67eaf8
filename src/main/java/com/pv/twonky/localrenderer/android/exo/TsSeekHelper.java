/*
 * Declares seek capability checks, a settable pending seek time and byte offset, and the matching
 * npt time-seek string.
 */
package com.pv.twonky.localrenderer.android.exo;

public interface TsSeekHelper {
  boolean canSeekMillis();
  boolean canSeekBytes();
  void setSeekPositionMs(long seekPositionMs);
  long getSeekPositionMs();
  void setSeekPositionBytes(long seekPositionBytes);
  long getSeekPositionBytes();

  String getTimeSeekString();
}
