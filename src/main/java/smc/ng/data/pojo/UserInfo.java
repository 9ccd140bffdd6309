/*
 * Holds one account: server ids and profile data, third-party login data, and three client fields
 * set through setters. equals and hashCode go only by the two ids, the third id and the login
 * type. So profile fields such as name or head image can change without the account counting as a
 * different one in sets or maps.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * An account as the server sends it (login parameterMap.user; the account table's json_set).
 * loginType (0 phone, 1 third-party), binding and autorityList are the client's own.
 */
public class UserInfo {
    private int id;
    private int userId;
    private String account;
    private String password;
    private String name;
    private String headimg;
    private String sex;
    private String description;
    private String autoname;
    private int thirdId;
    private String openId;
    private String accountType;
    private String thirdNickName;
    private String thirdImg;
    private String userName;
    private String userImg;
    /**
     * loginType and binding decide which id a caller uses: an unbound third-party login goes by
     * thirdId, any other by id, as WithDrawalsActivity does.
     */
    private int loginType;
    private boolean binding;
    /**
     * Starts null unless set, and getAutorityList returns it as it is, null included.
     */
    private List<String> autorityList;

    /** The same account: the same ids and the same kind of login. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserInfo)) {
            return false;
        }
        UserInfo u = (UserInfo) o;
        // Names, images and other text fields are not compared, so a refreshed profile with the
        // same ids and login type still equals the old one.
        return id == u.id && userId == u.userId && thirdId == u.thirdId && loginType == u.loginType;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals. Example: id 1, userId 2, thirdId 0, loginType 0
        // gives ((1*31+2)*31+0)*31+0 = 31713.
        return ((id * 31 + userId) * 31 + thirdId) * 31 + loginType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getSex() {
        return sex;
    }

    public String getDescription() {
        return description;
    }

    public String getAutoname() {
        return autoname;
    }

    public void setAutoname(String autoname) {
        this.autoname = autoname;
    }

    public int getThirdId() {
        return thirdId;
    }

    public void setThirdId(int thirdId) {
        this.thirdId = thirdId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getThirdNickName() {
        return thirdNickName;
    }

    public void setThirdNickName(String thirdNickName) {
        this.thirdNickName = thirdNickName;
    }

    public String getThirdImg() {
        return thirdImg;
    }

    public void setThirdImg(String thirdImg) {
        this.thirdImg = thirdImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public List<String> getAutorityList() {
        return autorityList;
    }

    public void setAutorityList(List<String> autorityList) {
        this.autorityList = autorityList;
    }
}
