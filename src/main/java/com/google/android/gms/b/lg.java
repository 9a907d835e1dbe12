package com.google.android.gms.b;

import java.io.UnsupportedEncodingException;

public interface lg {

    final class f extends lx {
        public long[] a; // long
        public long[] b; // long

        public f() {
            a();
        }

        public f a() {
            a = ma.b;
            b = ma.b;
            S = -1;
            return this;
        }

        @Override
        public void a(lq output) throws lq.a {
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    output.a(1, a[i]);
                }
            }
            if (b != null && b.length > 0) {
                for (int i = 0; i < b.length; i++) {
                    output.a(2, b[i]);
                }
            }
            super.a(output);
        }

        @Override
        protected int b() {
            int size = super.b();
            if (a != null && a.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < a.length; i++) {
                    dataSize += lq.d(a[i]);
                }
                size += dataSize;
                size += 1 * a.length;
            }
            if (b != null && b.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < b.length; i++) {
                    dataSize += lq.d(b[i]);
                }
                size += dataSize;
                size += 1 * b.length;
            }
            return size;
        }

        public f a(lp input) throws lw {
            while (true) {
                int tag = input.a();
                if (tag == 0) {
                    break;
                }
                if (tag == 8) {
                    int length8 = ma.b(input, 8);
                    int len8 = a == null ? 0 : a.length;
                    long[] numBuf8 = new long[length8 + len8];
                    if (len8 != 0) {
                        System.arraycopy(a, 0, numBuf8, 0, len8);
                    }
                    int idx8 = len8;
                    while (idx8 < numBuf8.length - 1) {
                        numBuf8[idx8] = input.d();
                        input.a();
                        idx8++;
                    }
                    numBuf8[idx8] = input.d();
                    a = numBuf8;
                } else if (tag == 10) {
                    // packed values: count them first, then rewind and read them into the array
                    int limit10 = input.c(input.k());
                    int pos10 = input.q();
                    int cnt10 = 0;
                    while (input.o() > 0) {
                        input.d();
                        cnt10++;
                    }
                    input.e(pos10);
                    int len10 = a == null ? 0 : a.length;
                    long[] numBuf10 = new long[cnt10 + len10];
                    if (len10 != 0) {
                        System.arraycopy(a, 0, numBuf10, 0, len10);
                    }
                    int idx10 = len10;
                    while (idx10 < numBuf10.length) {
                        numBuf10[idx10] = input.d();
                        idx10++;
                    }
                    a = numBuf10;
                    input.d(limit10);
                } else if (tag == 16) {
                    int length16 = ma.b(input, 16);
                    int len16 = b == null ? 0 : b.length;
                    long[] numBuf16 = new long[length16 + len16];
                    if (len16 != 0) {
                        System.arraycopy(b, 0, numBuf16, 0, len16);
                    }
                    int idx16 = len16;
                    while (idx16 < numBuf16.length - 1) {
                        numBuf16[idx16] = input.d();
                        input.a();
                        idx16++;
                    }
                    numBuf16[idx16] = input.d();
                    b = numBuf16;
                } else if (tag == 18) {
                    // packed values: count them first, then rewind and read them into the array
                    int limit18 = input.c(input.k());
                    int pos18 = input.q();
                    int cnt18 = 0;
                    while (input.o() > 0) {
                        input.d();
                        cnt18++;
                    }
                    input.e(pos18);
                    int len18 = b == null ? 0 : b.length;
                    long[] numBuf18 = new long[cnt18 + len18];
                    if (len18 != 0) {
                        System.arraycopy(b, 0, numBuf18, 0, len18);
                    }
                    int idx18 = len18;
                    while (idx18 < numBuf18.length) {
                        numBuf18[idx18] = input.d();
                        idx18++;
                    }
                    b = numBuf18;
                    input.d(limit18);
                } else if (!ma.a(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public lx b(lp input) throws lw {
            return a(input);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof f)) {
                return false;
            }
            f typed = (f) other;
            if (!lv.a(a, typed.a)) {
                return false;
            }
            if (!lv.a(b, typed.b)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            hash = 31 * hash + lv.a(a);

            hash = 31 * hash + lv.a(b);

            return hash;
        }
    }

    final class a extends lx {
        private static volatile a[] e;
        public Integer a; // int32
        public f b; // message
        public f c; // message
        public Boolean d; // bool

        public static a[] a() {
            if (e == null) {
                synchronized (lv.a) {
                    if (e == null) {
                        e = new a[0];
                    }
                }
            }
            return e;
        }

        public a() {
            c();
        }

        public a c() {
            a = null;
            b = null;
            c = null;
            d = null;
            S = -1;
            return this;
        }

        @Override
        public void a(lq output) throws lq.a {
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c != null) {
                output.a(3, c);
            }
            if (d != null) {
                output.a(4, d.booleanValue());
            }
            super.a(output);
        }

        @Override
        protected int b() {
            int size = super.b();
            if (a != null) {
                size += lq.b(1, a.intValue());
            }
            if (b != null) {
                size += lq.c(2, b);
            }
            if (c != null) {
                size += lq.c(3, c);
            }
            if (d != null) {
                size += lq.b(4, d.booleanValue());
            }
            return size;
        }

        public a a(lp input) throws lw, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                if (tag == 0) {
                    break;
                }
                if (tag == 8) {
                    a = input.f();
                } else if (tag == 18) {
                    if (b == null) {
                        b = new f();
                    }
                    input.a(b);
                } else if (tag == 26) {
                    if (c == null) {
                        c = new f();
                    }
                    input.a(c);
                } else if (tag == 32) {
                    d = input.g();
                } else if (!ma.a(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public lx b(lp input) throws lw, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof a)) {
                return false;
            }
            a typed = (a) other;
            if (a == null) {
                if (typed.a != null) {
                    return false;
                }
            } else {
                if (!a.equals(typed.a)) {
                    return false;
                }
            }

            if (b == null) {
                if (typed.b != null) {
                    return false;
                }
            } else {
                if (!b.equals(typed.b)) {
                    return false;
                }
            }

            if (c == null) {
                if (typed.c != null) {
                    return false;
                }
            } else {
                if (!c.equals(typed.c)) {
                    return false;
                }
            }

            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            if (a == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + a.hashCode();
            }

            if (b == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + b.hashCode();
            }

            if (c == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + c.hashCode();
            }

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            return hash;
        }
    }

    final class c extends lx {
        private static volatile c[] e;
        public String a; // string
        public String b; // string
        public Long c; // int64
        public Float d; // float

        public c() {
            c();
        }

        public c c() {
            a = null;
            b = null;
            c = null;
            d = null;
            S = -1;
            return this;
        }

        @Override
        public void a(lq output) throws lq.a {
            if (a != null) {
                output.a(1, a);
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c != null) {
                output.b(3, c.longValue());
            }
            if (d != null) {
                output.a(4, d.floatValue());
            }
            super.a(output);
        }

        @Override
        protected int b() {
            int size = super.b();
            if (a != null) {
                size += lq.b(1, a);
            }
            if (b != null) {
                size += lq.b(2, b);
            }
            if (c != null) {
                size += lq.d(3, c.longValue());
            }
            if (d != null) {
                size += lq.b(4, d.floatValue());
            }
            return size;
        }

        public c a(lp input) throws lw, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                if (tag == 0) {
                    break;
                }
                if (tag == 10) {
                    a = input.h();
                } else if (tag == 18) {
                    b = input.h();
                } else if (tag == 24) {
                    c = input.e();
                } else if (tag == 37) {
                    d = input.c();
                } else if (!ma.a(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public lx b(lp input) throws lw, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof c)) {
                return false;
            }
            c typed = (c) other;
            if (a == null) {
                if (typed.a != null) {
                    return false;
                }
            } else {
                if (!a.equals(typed.a)) {
                    return false;
                }
            }

            if (b == null) {
                if (typed.b != null) {
                    return false;
                }
            } else {
                if (!b.equals(typed.b)) {
                    return false;
                }
            }

            if (c == null) {
                if (typed.c != null) {
                    return false;
                }
            } else {
                if (!c.equals(typed.c)) {
                    return false;
                }
            }

            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            if (a == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + a.hashCode();
            }

            if (b == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + b.hashCode();
            }

            if (c == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + c.hashCode();
            }

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            return hash;
        }

        public static c[] a() {
            if (e == null) {
                synchronized (lv.a) {
                    if (e == null) {
                        e = new c[0];
                    }
                }
            }
            return e;
        }
    }

    final class b extends lx {
        private static volatile b[] f;
        public c[] a; // message[]
        public String b; // string
        public Long c_3; // int64
        public Long d; // int64
        public Integer e; // int32

        public b() {
            c();
        }

        public b c() {
            a = c.a();
            b = null;
            c_3 = null;
            d = null;
            e = null;
            S = -1;
            return this;
        }

        @Override
        public void a(lq output) throws lq.a {
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    c element = a[i];
                    if (element != null) {
                        output.a(1, element);
                    }
                }
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c_3 != null) {
                output.b(3, c_3.longValue());
            }
            if (d != null) {
                output.b(4, d.longValue());
            }
            if (e != null) {
                output.a(5, e.intValue());
            }
            super.a(output);
        }

        @Override
        protected int b() {
            int size = super.b();
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    c element = a[i];
                    if (element != null) {
                        size += lq.c(1, element);
                    }
                }
            }
            if (b != null) {
                size += lq.b(2, b);
            }
            if (c_3 != null) {
                size += lq.d(3, c_3.longValue());
            }
            if (d != null) {
                size += lq.d(4, d.longValue());
            }
            if (e != null) {
                size += lq.b(5, e.intValue());
            }
            return size;
        }

        public b a(lp input) throws lw, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                if (tag == 0) {
                    break;
                }
                if (tag == 10) {
                    int length10 = ma.b(input, 10);
                    int len10 = a == null ? 0 : a.length;
                    c[] numBuf10 = new c[length10 + len10];
                    if (len10 != 0) {
                        System.arraycopy(a, 0, numBuf10, 0, len10);
                    }
                    int idx10 = len10;
                    while (idx10 < numBuf10.length - 1) {
                        numBuf10[idx10] = new c();
                        input.a(numBuf10[idx10]);
                        input.a();
                        idx10++;
                    }
                    numBuf10[idx10] = new c();
                    input.a(numBuf10[idx10]);
                    a = numBuf10;
                } else if (tag == 18) {
                    b = input.h();
                } else if (tag == 24) {
                    c_3 = input.e();
                } else if (tag == 32) {
                    d = input.e();
                } else if (tag == 40) {
                    e = input.f();
                } else if (!ma.a(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public lx b(lp input) throws lw, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof b)) {
                return false;
            }
            b typed = (b) other;

            if (!lv.a(a, typed.a)) {
                return false;
            }
            if (b == null) {
                if (typed.b != null) {
                    return false;
                }
            } else {
                if (!b.equals(typed.b)) {
                    return false;
                }
            }

            if (c_3 == null) {
                if (typed.c_3 != null) {
                    return false;
                }
            } else {
                if (!c_3.equals(typed.c_3)) {
                    return false;
                }
            }

            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            if (e == null) {
                if (typed.e != null) {
                    return false;
                }
            } else {
                if (!e.equals(typed.e)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            hash = 31 * hash + lv.a(a);

            if (b == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + b.hashCode();
            }

            if (c_3 == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + c_3.hashCode();
            }

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            if (e == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + e.hashCode();
            }

            return hash;
        }

        public static b[] a() {
            if (f == null) {
                synchronized (lv.a) {
                    if (f == null) {
                        f = new b[0];
                    }
                }
            }
            return f;
        }
    }

    final class g extends lx {
        private static volatile g[] f;
        public Long a; // int64
        public String b; // string
        public String c; // string
        public Long d; // int64
        public Float e; // float

        public g() {
            c();
        }

        public g c() {
            a = null;
            b = null;
            c = null;
            d = null;
            e = null;
            S = -1;
            return this;
        }

        @Override
        public void a(lq output) throws lq.a {
            if (a != null) {
                output.b(1, a.longValue());
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c != null) {
                output.a(3, c);
            }
            if (d != null) {
                output.b(4, d.longValue());
            }
            if (e != null) {
                output.a(5, e.floatValue());
            }
            super.a(output);
        }

        @Override
        protected int b() {
            int size = super.b();
            if (a != null) {
                size += lq.d(1, a.longValue());
            }
            if (b != null) {
                size += lq.b(2, b);
            }
            if (c != null) {
                size += lq.b(3, c);
            }
            if (d != null) {
                size += lq.d(4, d.longValue());
            }
            if (e != null) {
                size += lq.b(5, e.floatValue());
            }
            return size;
        }

        public g a(lp input) throws lw, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                if (tag == 0) {
                    break;
                }
                if (tag == 8) {
                    a = input.e();
                } else if (tag == 18) {
                    b = input.h();
                } else if (tag == 26) {
                    c = input.h();
                } else if (tag == 32) {
                    d = input.e();
                } else if (tag == 45) {
                    e = input.c();
                } else if (!ma.a(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public lx b(lp input) throws lw, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof g)) {
                return false;
            }
            g typed = (g) other;
            if (a == null) {
                if (typed.a != null) {
                    return false;
                }
            } else {
                if (!a.equals(typed.a)) {
                    return false;
                }
            }

            if (b == null) {
                if (typed.b != null) {
                    return false;
                }
            } else {
                if (!b.equals(typed.b)) {
                    return false;
                }
            }

            if (c == null) {
                if (typed.c != null) {
                    return false;
                }
            } else {
                if (!c.equals(typed.c)) {
                    return false;
                }
            }

            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            if (e == null) {
                if (typed.e != null) {
                    return false;
                }
            } else {
                if (!e.equals(typed.e)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            if (a == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + a.hashCode();
            }

            if (b == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + b.hashCode();
            }

            if (c == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + c.hashCode();
            }

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            if (e == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + e.hashCode();
            }

            return hash;
        }

        public static g[] a() {
            if (f == null) {
                synchronized (lv.a) {
                    if (f == null) {
                        f = new g[0];
                    }
                }
            }
            return f;
        }
    }

    final class e extends lx {
        private static volatile e[] B;
        public a[] A; // message[]
        public Integer a_4; // int32
        public b[] b_3; // message[]
        public g[] c; // message[]
        public Long d; // int64
        public Long e; // int64
        public Long f; // int64
        public Long g_2; // int64
        public Long h; // int64
        public String i; // string
        public String j; // string
        public String k; // string
        public String l; // string
        public Integer m; // int32
        public String n; // string
        public String o; // string
        public String p; // string
        public Long q; // int64
        public Long r; // int64
        public String s; // string
        public Boolean t; // bool
        public String u; // string
        public Long v; // int64
        public Integer w; // int32
        public String x; // string
        public String y; // string
        public Boolean z; // bool

        public e() {
            c();
        }

        public e c() {
            a_4 = null;
            b_3 = b.a();
            c = g.a();
            d = null;
            e = null;
            f = null;
            g_2 = null;
            h = null;
            i = null;
            j = null;
            k = null;
            l = null;
            m = null;
            n = null;
            o = null;
            p = null;
            q = null;
            r = null;
            s = null;
            t = null;
            u = null;
            v = null;
            w = null;
            x = null;
            y = null;
            z = null;
            A = a.a();
            S = -1;
            return this;
        }

        @Override
        public void a(lq output) throws lq.a {
            if (a_4 != null) {
                output.a(1, a_4.intValue());
            }
            if (b_3 != null && b_3.length > 0) {
                for (int i = 0; i < b_3.length; i++) {
                    b element = b_3[i];
                    if (element != null) {
                        output.a(2, element);
                    }
                }
            }
            if (c != null && c.length > 0) {
                for (int i = 0; i < c.length; i++) {
                    g element = c[i];
                    if (element != null) {
                        output.a(3, element);
                    }
                }
            }
            if (d != null) {
                output.b(4, d.longValue());
            }
            if (e != null) {
                output.b(5, e.longValue());
            }
            if (f != null) {
                output.b(6, f.longValue());
            }
            if (h != null) {
                output.b(7, h.longValue());
            }
            if (this.i != null) {
                output.a(8, this.i);
            }
            if (j != null) {
                output.a(9, j);
            }
            if (k != null) {
                output.a(10, k);
            }
            if (l != null) {
                output.a(11, l);
            }
            if (m != null) {
                output.a(12, m.intValue());
            }
            if (n != null) {
                output.a(13, n);
            }
            if (o != null) {
                output.a(14, o);
            }
            if (p != null) {
                output.a(16, p);
            }
            if (q != null) {
                output.b(17, q.longValue());
            }
            if (r != null) {
                output.b(18, r.longValue());
            }
            if (s != null) {
                output.a(19, s);
            }
            if (t != null) {
                output.a(20, t.booleanValue());
            }
            if (u != null) {
                output.a(21, u);
            }
            if (v != null) {
                output.b(22, v.longValue());
            }
            if (w != null) {
                output.a(23, w.intValue());
            }
            if (x != null) {
                output.a(24, x);
            }
            if (y != null) {
                output.a(25, y);
            }
            if (g_2 != null) {
                output.b(26, g_2.longValue());
            }
            if (z != null) {
                output.a(28, z.booleanValue());
            }
            if (A != null && A.length > 0) {
                for (int i = 0; i < A.length; i++) {
                    a element = A[i];
                    if (element != null) {
                        output.a(29, element);
                    }
                }
            }
            super.a(output);
        }

        @Override
        protected int b() {
            int size = super.b();
            if (a_4 != null) {
                size += lq.b(1, a_4.intValue());
            }
            if (b_3 != null && b_3.length > 0) {
                for (int i = 0; i < b_3.length; i++) {
                    b element = b_3[i];
                    if (element != null) {
                        size += lq.c(2, element);
                    }
                }
            }
            if (c != null && c.length > 0) {
                for (int i = 0; i < c.length; i++) {
                    g element = c[i];
                    if (element != null) {
                        size += lq.c(3, element);
                    }
                }
            }
            if (d != null) {
                size += lq.d(4, d.longValue());
            }
            if (e != null) {
                size += lq.d(5, e.longValue());
            }
            if (f != null) {
                size += lq.d(6, f.longValue());
            }
            if (h != null) {
                size += lq.d(7, h.longValue());
            }
            if (this.i != null) {
                size += lq.b(8, this.i);
            }
            if (j != null) {
                size += lq.b(9, j);
            }
            if (k != null) {
                size += lq.b(10, k);
            }
            if (l != null) {
                size += lq.b(11, l);
            }
            if (m != null) {
                size += lq.b(12, m.intValue());
            }
            if (n != null) {
                size += lq.b(13, n);
            }
            if (o != null) {
                size += lq.b(14, o);
            }
            if (p != null) {
                size += lq.b(16, p);
            }
            if (q != null) {
                size += lq.d(17, q.longValue());
            }
            if (r != null) {
                size += lq.d(18, r.longValue());
            }
            if (s != null) {
                size += lq.b(19, s);
            }
            if (t != null) {
                size += lq.b(20, t.booleanValue());
            }
            if (u != null) {
                size += lq.b(21, u);
            }
            if (v != null) {
                size += lq.d(22, v.longValue());
            }
            if (w != null) {
                size += lq.b(23, w.intValue());
            }
            if (x != null) {
                size += lq.b(24, x);
            }
            if (y != null) {
                size += lq.b(25, y);
            }
            if (g_2 != null) {
                size += lq.d(26, g_2.longValue());
            }
            if (z != null) {
                size += lq.b(28, z.booleanValue());
            }
            if (A != null && A.length > 0) {
                for (int i = 0; i < A.length; i++) {
                    a element = A[i];
                    if (element != null) {
                        size += lq.c(29, element);
                    }
                }
            }
            return size;
        }

        public e a(lp input) throws lw, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                if (tag == 0) {
                    break;
                }
                if (tag == 8) {
                    a_4 = input.f();
                } else if (tag == 18) {
                    int length18 = ma.b(input, 18);
                    int len18 = b_3 == null ? 0 : b_3.length;
                    b[] numBuf18 = new b[length18 + len18];
                    if (len18 != 0) {
                        System.arraycopy(b_3, 0, numBuf18, 0, len18);
                    }
                    int idx18 = len18;
                    while (idx18 < numBuf18.length - 1) {
                        numBuf18[idx18] = new b();
                        input.a(numBuf18[idx18]);
                        input.a();
                        idx18++;
                    }
                    numBuf18[idx18] = new b();
                    input.a(numBuf18[idx18]);
                    b_3 = numBuf18;
                } else if (tag == 26) {
                    int length26 = ma.b(input, 26);
                    int len26 = c == null ? 0 : c.length;
                    g[] numBuf26 = new g[length26 + len26];
                    if (len26 != 0) {
                        System.arraycopy(c, 0, numBuf26, 0, len26);
                    }
                    int idx26 = len26;
                    while (idx26 < numBuf26.length - 1) {
                        numBuf26[idx26] = new g();
                        input.a(numBuf26[idx26]);
                        input.a();
                        idx26++;
                    }
                    numBuf26[idx26] = new g();
                    input.a(numBuf26[idx26]);
                    c = numBuf26;
                } else if (tag == 32) {
                    d = input.e();
                } else if (tag == 40) {
                    e = input.e();
                } else if (tag == 48) {
                    f = input.e();
                } else if (tag == 56) {
                    h = input.e();
                } else if (tag == 66) {
                    this.i = input.h();
                } else if (tag == 74) {
                    j = input.h();
                } else if (tag == 82) {
                    k = input.h();
                } else if (tag == 90) {
                    l = input.h();
                } else if (tag == 96) {
                    m = input.f();
                } else if (tag == 106) {
                    n = input.h();
                } else if (tag == 114) {
                    o = input.h();
                } else if (tag == 130) {
                    p = input.h();
                } else if (tag == 136) {
                    q = input.e();
                } else if (tag == 144) {
                    r = input.e();
                } else if (tag == 154) {
                    s = input.h();
                } else if (tag == 160) {
                    t = input.g();
                } else if (tag == 170) {
                    u = input.h();
                } else if (tag == 176) {
                    v = input.e();
                } else if (tag == 184) {
                    w = input.f();
                } else if (tag == 194) {
                    x = input.h();
                } else if (tag == 202) {
                    y = input.h();
                } else if (tag == 208) {
                    g_2 = input.e();
                } else if (tag == 224) {
                    z = input.g();
                } else if (tag == 234) {
                    int length234 = ma.b(input, 234);
                    int len234 = A == null ? 0 : A.length;
                    a[] numBuf234 = new a[length234 + len234];
                    if (len234 != 0) {
                        System.arraycopy(A, 0, numBuf234, 0, len234);
                    }
                    int idx234 = len234;
                    while (idx234 < numBuf234.length - 1) {
                        numBuf234[idx234] = new a();
                        input.a(numBuf234[idx234]);
                        input.a();
                        idx234++;
                    }
                    numBuf234[idx234] = new a();
                    input.a(numBuf234[idx234]);
                    A = numBuf234;
                } else if (!ma.a(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public lx b(lp input) throws lw, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof e)) {
                return false;
            }
            e typed = (e) other;
            if (a_4 == null) {
                if (typed.a_4 != null) {
                    return false;
                }
            } else {
                if (!a_4.equals(typed.a_4)) {
                    return false;
                }
            }

            if (!lv.a(b_3, typed.b_3)) {
                return false;
            }
            if (!lv.a(c, typed.c)) {
                return false;
            }
            if (d == null) {
                if (typed.d != null) {
                    return false;
                }
            } else {
                if (!d.equals(typed.d)) {
                    return false;
                }
            }

            if (e == null) {
                if (typed.e != null) {
                    return false;
                }
            } else {
                if (!e.equals(typed.e)) {
                    return false;
                }
            }

            if (f == null) {
                if (typed.f != null) {
                    return false;
                }
            } else {
                if (!f.equals(typed.f)) {
                    return false;
                }
            }

            if (g_2 == null) {
                if (typed.g_2 != null) {
                    return false;
                }
            } else {
                if (!g_2.equals(typed.g_2)) {
                    return false;
                }
            }

            if (h == null) {
                if (typed.h != null) {
                    return false;
                }
            } else {
                if (!h.equals(typed.h)) {
                    return false;
                }
            }

            if (i == null) {
                if (typed.i != null) {
                    return false;
                }
            } else {
                if (!i.equals(typed.i)) {
                    return false;
                }
            }

            if (j == null) {
                if (typed.j != null) {
                    return false;
                }
            } else {
                if (!j.equals(typed.j)) {
                    return false;
                }
            }

            if (k == null) {
                if (typed.k != null) {
                    return false;
                }
            } else {
                if (!k.equals(typed.k)) {
                    return false;
                }
            }

            if (l == null) {
                if (typed.l != null) {
                    return false;
                }
            } else {
                if (!l.equals(typed.l)) {
                    return false;
                }
            }

            if (m == null) {
                if (typed.m != null) {
                    return false;
                }
            } else {
                if (!m.equals(typed.m)) {
                    return false;
                }
            }

            if (n == null) {
                if (typed.n != null) {
                    return false;
                }
            } else {
                if (!n.equals(typed.n)) {
                    return false;
                }
            }

            if (o == null) {
                if (typed.o != null) {
                    return false;
                }
            } else {
                if (!o.equals(typed.o)) {
                    return false;
                }
            }

            if (p == null) {
                if (typed.p != null) {
                    return false;
                }
            } else {
                if (!p.equals(typed.p)) {
                    return false;
                }
            }

            if (q == null) {
                if (typed.q != null) {
                    return false;
                }
            } else {
                if (!q.equals(typed.q)) {
                    return false;
                }
            }

            if (r == null) {
                if (typed.r != null) {
                    return false;
                }
            } else {
                if (!r.equals(typed.r)) {
                    return false;
                }
            }

            if (s == null) {
                if (typed.s != null) {
                    return false;
                }
            } else {
                if (!s.equals(typed.s)) {
                    return false;
                }
            }

            if (t == null) {
                if (typed.t != null) {
                    return false;
                }
            } else {
                if (!t.equals(typed.t)) {
                    return false;
                }
            }

            if (u == null) {
                if (typed.u != null) {
                    return false;
                }
            } else {
                if (!u.equals(typed.u)) {
                    return false;
                }
            }

            if (v == null) {
                if (typed.v != null) {
                    return false;
                }
            } else {
                if (!v.equals(typed.v)) {
                    return false;
                }
            }

            if (w == null) {
                if (typed.w != null) {
                    return false;
                }
            } else {
                if (!w.equals(typed.w)) {
                    return false;
                }
            }

            if (x == null) {
                if (typed.x != null) {
                    return false;
                }
            } else {
                if (!x.equals(typed.x)) {
                    return false;
                }
            }

            if (y == null) {
                if (typed.y != null) {
                    return false;
                }
            } else {
                if (!y.equals(typed.y)) {
                    return false;
                }
            }

            if (z == null) {
                if (typed.z != null) {
                    return false;
                }
            } else {
                if (!z.equals(typed.z)) {
                    return false;
                }
            }

            if (!lv.a(A, typed.A)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            if (a_4 == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + a_4.hashCode();
            }

            hash = 31 * hash + lv.a(b_3);

            hash = 31 * hash + lv.a(c);

            if (d == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + d.hashCode();
            }

            if (e == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + e.hashCode();
            }

            if (f == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + f.hashCode();
            }

            if (g_2 == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + g_2.hashCode();
            }

            if (h == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + h.hashCode();
            }

            if (i == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + i.hashCode();
            }

            if (j == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + j.hashCode();
            }

            if (k == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + k.hashCode();
            }

            if (l == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + l.hashCode();
            }

            if (m == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + m.hashCode();
            }

            if (n == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + n.hashCode();
            }

            if (o == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + o.hashCode();
            }

            if (p == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + p.hashCode();
            }

            if (q == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + q.hashCode();
            }

            if (r == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + r.hashCode();
            }

            if (s == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + s.hashCode();
            }

            if (t == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + t.hashCode();
            }

            if (u == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + u.hashCode();
            }

            if (v == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + v.hashCode();
            }

            if (w == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + w.hashCode();
            }

            if (x == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + x.hashCode();
            }

            if (y == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + y.hashCode();
            }

            if (z == null) {
                hash = 31 * hash;
            } else {
                hash = 31 * hash + z.hashCode();
            }

            hash = 31 * hash + lv.a(A);

            return hash;
        }

        public static e[] a() {
            if (B == null) {
                synchronized (lv.a) {
                    if (B == null) {
                        B = new e[0];
                    }
                }
            }
            return B;
        }
    }

    final class d extends lx {
        public e[] a; // message[]

        public d() {
            a();
        }

        public d a() {
            a = e.a();
            S = -1;
            return this;
        }

        @Override
        public void a(lq output) throws lq.a {
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    e element = a[i];
                    if (element != null) {
                        output.a(1, element);
                    }
                }
            }
            super.a(output);
        }

        @Override
        protected int b() {
            int size = super.b();
            if (a != null && a.length > 0) {
                for (int i = 0; i < a.length; i++) {
                    e element = a[i];
                    if (element != null) {
                        size += lq.c(1, element);
                    }
                }
            }
            return size;
        }

        public d a(lp input) throws lw, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                if (tag == 0) {
                    break;
                }
                if (tag == 10) {
                    int length10 = ma.b(input, 10);
                    int len10 = a == null ? 0 : a.length;
                    e[] numBuf10 = new e[length10 + len10];
                    if (len10 != 0) {
                        System.arraycopy(a, 0, numBuf10, 0, len10);
                    }
                    int idx10 = len10;
                    while (idx10 < numBuf10.length - 1) {
                        numBuf10[idx10] = new e();
                        input.a(numBuf10[idx10]);
                        input.a();
                        idx10++;
                    }
                    numBuf10[idx10] = new e();
                    input.a(numBuf10[idx10]);
                    a = numBuf10;
                } else if (!ma.a(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public lx b(lp input) throws lw, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof d)) {
                return false;
            }
            d typed = (d) other;

            if (!lv.a(a, typed.a)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + getClass().getName().hashCode();

            hash = 31 * hash + lv.a(a);

            return hash;
        }
    }
}
