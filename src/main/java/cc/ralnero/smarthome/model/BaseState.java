package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;

import java.util.Observable;
import java.util.Observer;

/**
 * Observable base for the state singletons. Observers are notified only when saveState reports
 * that data was stored.
 */
abstract class BaseState extends Observable {

	public void setState(CliPtlMsg pm) {
		if (saveState(pm)) {
			setChangedAndNotify();
		}
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		setChangedAndNotify();
	}

	private void setChangedAndNotify() {
		setChanged();
		notifyObservers();
	}

	/**
	 * @param pm
	 * @return True when data saved. False when invalid data or other error
	 *         occurs.
	 */
	protected abstract boolean saveState(CliPtlMsg pm);

}
