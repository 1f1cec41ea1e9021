// Stand-in for the Ezviz open SDK demo classes (never published; the SDK itself is not served by
// Maven Central): only what this app calls.
package ezviz.ezopensdk.demo;

/**
 * Keys of the values SpTool keeps.
 */
public enum ValueKeys {
    SDK_INIT_PARAMS
}
