/*
 * Base for model objects: serializes the instance to JSON through the shared JsonUtil and lets
 * callers watch a single "lastModify" property through a PropertyChangeSupport created on first
 * use.
 */
package com.vellefen.plus.model;

import com.vellefen.core.utils.JsonUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class BaseType {

	/**
	 * Transient, like the support object, so serializers that honor the modifier leave
	 * change-tracking state out of the JSON.
	 */
	private transient boolean lastModify = false;
	private transient PropertyChangeSupport propertyChangeSupport;

	public String toJson() {
		return JsonUtil.getInstance().toJson(this);
	}

	/**
	 * Each listener method creates the support object when it is missing, so these calls work in
	 * any order on fresh or deserialized instances.
	 */
	public boolean hasPropertyChangeListener() {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return propertyChangeSupport.hasListeners("lastModify");
	}

	public void addPropertyChangeListener(
			PropertyChangeListener propertyChangeListener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener("lastModify",
				propertyChangeListener);
	}

	public void removePropertyChangeListener(
			PropertyChangeListener propertyChangeListener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.removePropertyChangeListener("lastModify",
				propertyChangeListener);
	}

	/**
	 * The old value false and the new value true differ, so listeners registered for lastModify
	 * are notified. lastModify stays false within this class, so each call notifies again.
	 */
	public void firePropertyChange() {
		if (!lastModify) {
			if (propertyChangeSupport == null) {
				propertyChangeSupport = new PropertyChangeSupport(this);
			}
			propertyChangeSupport.firePropertyChange("lastModify", lastModify,
					true);
		}
	}
}
