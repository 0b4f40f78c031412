package de.syvorix.radio;

import de.syvorix.radio.IStreamState;

/**
 * The stream layer: plays the stream of a station and reports its playback states.
 */
interface IStreamService {
	void setStateCallback(IStreamState callback);

	/** Plays the stream of the given station (index into the stream_urls array). */
	void init(int station);

	/** Stops playback. */
	void stop();
}
