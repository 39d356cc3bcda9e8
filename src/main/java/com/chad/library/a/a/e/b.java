package com.chad.library.a.a.e;

/**
 * Entity that is either a header or a normal item.
 */
public interface b extends com.chad.library.a.a.e.a {

  // touches the companion instance when the interface is initialized
  boolean begin$ = begin$();

  static boolean begin$() {
    a companion = a.a;
    return true;
  }

  boolean isHeader();

  final class b_2 {

    // item type: -99 for headers, -100 otherwise
    public static int a(b item) {
      // These values match the layouts c registers: -99 for the header and -100 for the footer.
      return item.isHeader() ? -99 : -100;
    }
  }

  final class a {

    static final a a = new a();

    private a() {
    }
  }
}
