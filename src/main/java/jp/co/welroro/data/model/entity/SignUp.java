package jp.co.welroro.data.model.entity;

/**
 * Body or result of a call that the app declares but never makes; no member is read.
 */
public class SignUp implements BaseModel {
}
