package org.sollerel.BelraRo.rest.apis;

import java.util.GregorianCalendar;
import java.util.LinkedList;

import org.sollerel.BelraRo.util.ByteJsonAdapter;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.UTCTimeAdapter;

import td.s_2;
import td.t_2;

public interface AdvertApi {
    @td.k_2({"Accept: application/json"})
    @td.f_2("advert")
    retrofit2.b_2<LinkedList<ActiveAdvert>> listActiveAdverts(@t_2("username") String accessToken);

    @td.k_2({"Accept: application/json"})
    @td.f_2("advert/{id}")
    retrofit2.b_2<Advert> getAdvert(@s_2("id") Integer id);

    class ActiveAdvert implements DontObfuscate {
        public int id;
        @k7.a_2(UTCTimeAdapter.class)
        public GregorianCalendar lastChange;
    }

    class Advert implements DontObfuscate {
        public Integer id;
        public String uri;
        @k7.a_2(ByteJsonAdapter.class)
        public byte[] image;
        public String mime;
        public String altText;
        public String name;
        public double weight;
        public String category;
        @k7.a_2(UTCTimeAdapter.class)
        public GregorianCalendar start;
        @k7.a_2(UTCTimeAdapter.class)
        public GregorianCalendar end;
        @k7.a_2(UTCTimeAdapter.class)
        public GregorianCalendar lastChange;
    }
}
