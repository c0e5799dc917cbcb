/*
 * Two choices, read by TPDAPIHelper.url to pick the base address.
 */
package tech.velreto.tpdirect.api;

/**
 * The gateway a merchant's calls go to.
 */
public enum TPDServerType {
    Sandbox,
    Production
}
