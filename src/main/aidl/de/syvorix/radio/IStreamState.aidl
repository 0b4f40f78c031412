package de.syvorix.radio;

/**
 * Receives every playback state of the stream service (StreamService.STATE_*).
 */
interface IStreamState {
	void onStateChanged(int state);
}
