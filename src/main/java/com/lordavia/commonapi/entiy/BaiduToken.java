/*
 * Holds one set of temporary credentials as plain strings: accessKeyId, secretAccessKey and
 * sessionToken, plus createTime, expiration and userId. Every field is filled through its setter
 * and read back through its getter. Equality and hashing look only at the three credential
 * strings. Two instances that differ only in timestamps or userId therefore compare equal and land
 * in the same hash bucket.
 */
package com.lordavia.commonapi.entiy;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * 百度Token
 */
public class BaiduToken implements Serializable {
    /**
     * A fixed version ID keeps serialized instances readable across builds, as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     *  访问令牌
     */
    private String accessKeyId;
    /**
     * 访问密钥
     */
    private String secretAccessKey;
    /**
     * 认证令牌
     */
    private String sessionToken;
    /**
     * Token创建时间
     */
    private String createTime;
    /**
     * 令牌有效期至
     */
    private String expiration;
    /**
     * 开发者ID
     */
    private String userId;

    /**
     * Compares accessKeyId, secretAccessKey and sessionToken with null-tolerant Objects.equals, so
     * two nulls match. createTime, expiration and userId are ignored. The exact getClass check
     * means a subclass instance never equals a plain BaiduToken.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        BaiduToken baiduToken = (BaiduToken) object;
        return Objects.equals(accessKeyId, baiduToken.accessKeyId)
                && Objects.equals(secretAccessKey, baiduToken.secretAccessKey)
                && Objects.equals(sessionToken, baiduToken.sessionToken);
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Hashes exactly the three fields that equals compares, which keeps the equals/hashCode
     * contract. Changing the field set of one method requires the same change in the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(accessKeyId, secretAccessKey, sessionToken);
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Prints all six fields, including the credential strings; a null field prints as null.
     */
    @Override
    @NonNull
    public String toString() {
        return "BaiduToken{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", secretAccessKey='" + secretAccessKey + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", createTime='" + createTime + '\'' +
                ", expiration='" + expiration + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
