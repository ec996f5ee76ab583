/*
 * Callback receiving the SkinObservable whose skin changed.
 */
package unnamed;

public interface SkinObserver {
	void onSkinChanged(SkinObservable skin);
}
