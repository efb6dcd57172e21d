package seltavan.app.model.jsonclasses;

import java.io.Serializable;

/**
 * Base of the JSON classes: they travel in Intents and Bundles, so they are Serializable.
 */
public class BaseJsonClass implements Serializable {
}
