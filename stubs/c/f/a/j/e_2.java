// Stand-in for the HTTP library's response (OkGo Response shape): a is the body, b the HTTP code
// (-1 when no response came).
package c.f.a.j;

public class e_2<T> {
    public final T a;
    public final int b;

    public e_2(T body, int code) {
        this.a = body;
        this.b = code;
    }
}
