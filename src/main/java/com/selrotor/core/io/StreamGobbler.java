package com.selrotor.core.io;

import com.selrotor.core.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The Class StreamGobbler.
 */
public class StreamGobbler implements IStreamGobbler {

	/** The reader. */
	private BufferedReader reader = null;
	/** The list that collects the lines read from the stream. */
	private List<String> lines = null;
	private IOnLineListener listener = null;

	/** The thread. */
	private Thread thread = null;

	static {
		new Logger();
	}

	/* (non-Javadoc)
	 * @see com.selrotor.core.io.IStreamGobbler#join()
	 */
	/**
	 * Join.
	 *
	 * @throws InterruptedException the interrupted exception
	 */
	@Override
	public void join() throws InterruptedException {
		thread.join();
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	/**
	 * Run.
	 */
	@Override
	public void run() {
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				if (lines != null) {
					lines.add(line);
				}

				if (listener != null) {
					listener.onLine(line);
				}
			}
		} catch (IOException e) {
		}

		try {
			reader.close();
		} catch (IOException e) {
		}
	}

	/* (non-Javadoc)
	 * @see com.selrotor.core.io.IStreamGobbler#start()
	 */
	/**
	 * Start.
	 */
	@Override
	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Instantiates a new stream gobbler.
	 *
	 * @param p
	 *            the input stream to read
	 * @param lines
	 *            the lines
	 * @throws NullPointerException
	 *             the null pointer exception
	 */
	public StreamGobbler(InputStream p, List<String> lines) throws NullPointerException {
		reader = new BufferedReader(new InputStreamReader(p));
		this.lines = lines;
	}

	public StreamGobbler(InputStream p, IOnLineListener listener) throws NullPointerException {
		reader = new BufferedReader(new InputStreamReader(p));
		this.listener = listener;
	}
}
