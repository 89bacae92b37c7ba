/*
 * Ends a login: if the session holds a user, clears that user's session state, invalidates the
 * session, and then forwards to login.jsp. The user's ID is passed to the page only when that user
 * chose auto-login, so the form can be prefilled; otherwise the ID is blank.
 */
package com.galnetra.servlet;

import com.galnetra.database.DB_USER;
import com.galnetra.utils.HtmlParameters;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Logout extends HttpServlet {
  ServletContext ctx = null;
  /**
   * Caches the context used later for dispatching and logging.
   */
  public void init(ServletConfig config) throws ServletException{
    synchronized (this) {
      if (ctx == null)
        ctx = config.getServletContext();
    }
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException{
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request,
                        HttpServletResponse response)
        throws ServletException, IOException{

    String iscookie = "";
    String userid = "";
    int useradmin = 0;
    request.setCharacterEncoding("UTF-8");
    HttpSession session = request.getSession(true);
    HtmlParameters html = new HtmlParameters(request);
    // With no logged-in user nothing is cleared, and the page gets blank ID and cookie values.
    DB_USER bean = (DB_USER)session.getAttribute("loginuser");

    if( bean != null ) {
      userid = bean.getUser_id();
      iscookie = bean.getAutoCookie();
      useradmin = bean.getUseradmin();
      html.forgetsKeepValues(request);
      session.removeAttribute("loginuser");
      session.removeAttribute("usedproject");
      session.removeAttribute("usedversion");
      session.removeAttribute("usedfolder");
      session.removeAttribute("usedfiles");
      // After this the session must not be used again in this request; the needed values were
      // already copied out.
      session.invalidate();
    }

    try {
      // Only an auto-login user, marked "1", keeps the ID for prefilling.
      if( iscookie.equals("1") == false )
        userid = "";

      request.setAttribute("login_id", userid);
      request.setAttribute("iscookie", iscookie);

      String res = "/login.jsp";
      RequestDispatcher reqJSP = ctx.getRequestDispatcher(res);
      reqJSP.forward(request,response);
    }
    catch(Exception ex) {
      // A failed forward is only logged; no error page is sent.
      ctx.log(ex.getMessage());
    }
  }
}
