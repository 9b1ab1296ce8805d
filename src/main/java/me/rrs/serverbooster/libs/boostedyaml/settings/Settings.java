package me.rrs.serverbooster.libs.boostedyaml.settings;

/**
 * The base interface for implementing custom settings for the YamlDocuments.
 */
public interface Settings {}
