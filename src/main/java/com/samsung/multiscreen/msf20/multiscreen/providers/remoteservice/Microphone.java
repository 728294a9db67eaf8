/*
 * Records 16 kHz mono 16-bit microphone audio on a background thread, hands each chunk it reads to
 * a voice listener, and keeps a rolling level meter. The record thread adds squared samples into a
 * shared sum. A timer task turns that sum into one RMS value per tick, stored in a 60-slot ring,
 * and getAvgVolume averages the newest slots. stopListen cancels the timer and makes the thread
 * end after its current read.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class Microphone {

	private final Logger logger = Logger.getLogger(Microphone.class.getName());
	private static final String CLASS_NAME = Microphone.class.getSimpleName();

	private DMRProvider.IVoiceListener mVoiceListener;
	private static final short mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static final short mNoOfChannels = 1;
	private static final short mAudioChannels = AudioFormat.CHANNEL_IN_MONO;
	private static final short mSample = 16;
	private static final int mSampleRate = 16000;

	private byte[] buffer;
	private Object _syncOutside = new Object();
	private long _squareSum = 0;
	private int sample_counter = 0;
	private float[] _volumes;
	private int _volHead = 0;
	private int _count = 0;
	private Timer _taskTimer = null;
	/**
	 * Identifies the live record thread. A thread keeps looping, and owns cleanup, only while this
	 * still points to it. A restart or stop therefore retires an older thread without that thread
	 * cancelling the newer timer.
	 */
	private volatile RecordTask _recorder = null;
	private Object _syncInside = new Object();
	private volatile boolean mRecorderStart = false;

	private static final int BITS_IN_BYTE = 8;
	private static final int RESOLUTION = 60;

	public Microphone(DMRProvider.IVoiceListener listener) {
		super();
		this._volumes = new float[RESOLUTION];
		this.mVoiceListener = listener;
	}

	public synchronized void startListen() {
		logger.entering(CLASS_NAME, "startListen");
		this.mRecorderStart = true;
		for (int i = 0; i < RESOLUTION; i++)
			this._volumes[i] = 0;
		synchronized (this) {
			this._volHead = 0;
		}
		this._count = 0;
		this._recorder = new RecordTask();
		this._taskTimer = new Timer();
		this._recorder.start();
		// 1000 / 60 is integer division, so the level task starts at once and then runs every 16
		// ms.
		this._taskTimer.schedule(new ComputeTask(), 0, 1000 / RESOLUTION);
		logger.exiting(CLASS_NAME, "startListen");
	}

	public synchronized void stopListen() {
		logger.entering(CLASS_NAME, "stopListen");
		this.mRecorderStart = false;
		if (this._taskTimer != null) {
			this._taskTimer.cancel();
			this._taskTimer = null;
		}
		this._recorder = null;
		System.gc();
		logger.exiting(CLASS_NAME, "stopListen");
	}

	public float getAvgVolume(float time, boolean normalize) {
		float result = 0;
		int c;
		synchronized (this._syncOutside) {
			// N is RESOLUTION * time truncated, capped by _count (ticks so far, at most 60) and
			// raised to at least 1. For example, time 0.5 gives 30, but after only 10 ticks N is
			// 10.
			int N = Math.max(1, Math.min((int) (RESOLUTION * time), this._count));
			// Walks back from the newest slot with wraparound. Head 5 and N 10 give begin -4 + 60
			// = 56, so slots 56..59 are read, then 0..5.
			int begin = this._volHead - (N - 1);
			if (begin < 0)
				begin += RESOLUTION;
			for (c = 0; c < N; c++) {
				float val = this._volumes[(begin + c) % RESOLUTION];
				// Dividing by 32767, the largest positive 16-bit sample, scales the RMS into
				// roughly 0 to 1.
				if (normalize)
					val /= 32767.0f;
				result += val;
			}
			result = result / N;
		}
		return result;
	}

	public float getAvgVolume() {
		return this.getAvgVolume(1.0f / RESOLUTION, false);
	}

	public float getNormalizeAvgVolume() {
		return this.getAvgVolume(1.0f / RESOLUTION, true);
	}

	public float getAvgVolume(float dt) {
		return this.getAvgVolume(dt, false);
	}

	public float getNormalizeAvgVolume(float dt) {
		return this.getAvgVolume(dt, true);
	}

	private class RecordTask extends Thread {

		private AudioRecord recorder = null;

		@Override
		public void run() {
			logger.entering("RecordTask", "run");
			try {
				// 8000 bytes hold 4000 16-bit samples, a quarter second at 16 kHz mono. Each read
				// below fills at most this much.
				int minBufferSizeInBytes = 8000;

				recorder = new AudioRecord(
						MediaRecorder.AudioSource.MIC,
						mSampleRate,
						mAudioChannels,
						mAudioFormat,
						minBufferSizeInBytes);

				int periodInFrames = minBufferSizeInBytes / 2;

				logger.fine("bufferSize " + minBufferSizeInBytes
						+ " periodInFrames " + periodInFrames);

				buffer = new byte[minBufferSizeInBytes];

				recorder.startRecording();

				while (mRecorderStart && _recorder == this) {
					int bufferSize = recorder.read(buffer, 0, buffer.length);

					logger.fine("Audio read bufferSize " + bufferSize);

					// The listener gets a copy of only the bytes that were read.
					if (bufferSize > 0)
						mVoiceListener.sendVoice(Arrays.copyOf(buffer, bufferSize));

					short[] shorts = new short[bufferSize / 2];

					ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

					synchronized (_syncInside) {
						for (int i = 0; i < bufferSize / 2; i++) {
							short pcm16 = shorts[i];
							// pcm16 * pcm16 is at most 32768 squared, which fits in an int. The
							// long sum holds many such samples before the timer resets it.
							_squareSum += pcm16 * pcm16;
							sample_counter++;
						}
					}
				}
			} catch (Throwable x) {
				logger.warning("Error reading voice audio.\n" + x.toString());
			} finally {
				// Any exit, including a read failure, stops and releases the recorder and, if this
				// is still the current task, also cancels the level timer.
				try {
					recorder.stop();
				} catch (IllegalStateException e) {
					logger.warning("Illegal State Exception Thrown in finally.");
				}
				recorder.release();
				recorder = null;

				synchronized (Microphone.this) {
					if (_recorder == this) {
						mRecorderStart = false;

						if (_taskTimer != null) {
							_taskTimer.cancel();
							_taskTimer = null;
						}
						_recorder = null;
					}
				}
				System.gc();
			}
			logger.exiting("RecordTask", "run");
		}
	}

	/**
	 * Holds _syncOutside so readers never see a half-written slot. Holds _syncInside so the record
	 * thread cannot add samples between the sum being read and being reset.
	 */
	private class ComputeTask extends TimerTask {
		@Override
		public void run() {
			synchronized (_syncOutside) {
				synchronized (_syncInside) {
					// A tick with no new samples leaves the head and the last RMS unchanged, yet
					// _count below still grows toward 60.
					if (sample_counter > 0) {
						_volHead++;
						_volHead = _volHead % RESOLUTION;
						float rms = (float) Math.sqrt((double) _squareSum / (double) sample_counter);
						sample_counter = 0;
						_squareSum = 0;
						_volumes[_volHead] = rms;
					}
				}
				if (_count < RESOLUTION)
					_count++;
			}
		}
	}
}
