/*
 * Logs a user in as the app's login screen leaves them, and posts raw JSON to SharedServer. login
 * posts loginAction, turns the answer's body into a MyUser, fills in the account and password
 * hash, caches the user, then fetches the card list with the token from that answer and caches it
 * before setting isloginsuccess. The card request needs that token, so the order cannot change.
 * post opens a new connection for every call, sends the body as UTF-8 and returns the whole answer
 * as a string.
 */
package org.elroren.tcards.app;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Cards;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.util.MD5Util;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.server.SharedServer;
import org.json.JSONObject;

/** Test code: a user logged in as LoginActivity leaves them (loginAction, cached user and cards, isloginsuccess). */
public final class Session {
  /**
   * Only static helpers; no instances.
   */
  private Session() {}

  public static MyUser login(String account, String password) throws Exception {
    JSONObject body = new JSONObject()
        .put("method", "loginAction")
        .put("username", account)
        .put("passwordMD5", MD5Util.EncoderByMd5(password));
    JSONObject answer = new JSONObject(post(body.toString()));
    MyUser user = NormalUtil.getBody(answer, MyUser.class);
    // The account and the MD5 of the password are set on the cached user here rather than taken
    // from the answer.
    user.userName = account;
    user.password = MD5Util.EncoderByMd5(password);
    new CacheUserInfo().setUser(user);
    JSONObject cards = new JSONObject(post(new JSONObject()
        .put("method", "fetchCardInfoListAction").put("token", user.getToken()).toString()));
    new CacheCardsInfo().setMyCards(NormalUtil.getBody(cards, Cards.class));
    // commit writes the flag at once, so code that runs straight after sees the user as logged in.
    MyApplication.getInstance().getDefaultEditer().putBoolean("isloginsuccess", true).commit();
    return user;
  }

  /** Posts a JSON body to the stand-in server, as the app's JSON streamer does. */
  public static String post(String json) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(SharedServer.get().url()).openConnection();
    // Allowing output turns the request into a POST carrying the body.
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/json");
    try (OutputStream os = c.getOutputStream()) {
      os.write(json.getBytes(StandardCharsets.UTF_8));
    }
    // Reading the answer sends the request; an error status makes getInputStream throw instead of
    // returning the body.
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
