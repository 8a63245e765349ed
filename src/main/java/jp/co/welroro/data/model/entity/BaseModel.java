package jp.co.welroro.data.model.entity;

/**
 * Marker interface
 */
public interface BaseModel {
}
