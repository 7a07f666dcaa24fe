/*
 * Interface whose implementations report emptiness and a flag b, build a list from two strategies,
 * and return q_2 for time-and-zone or offset queries.
 */
package net.prinevel.tz;

import java.util.List;

import net.prinevel.a1_2;
import net.prinevel.e1_2;
import queries.OffsetQuery;
import queries.TimeQuery;
import queries.ZoneQuery;

public interface m_2 {
    List d(a1_2 nullToneStrategy, e1_2 profileToneStrategy);

    p_2 e();

    boolean isEmpty();

    boolean b();

    q_2 a(TimeQuery timeQuery, ZoneQuery zoneQuery);

    q_2 c(OffsetQuery offsetQuery);
}
