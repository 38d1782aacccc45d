/*
 * Merges a record's newly read field values with stored ones, one field per call, and keeps a
 * running status colour and a list of conflicts on the instance. Each compare method treats a
 * value as unset when it is null, empty, zero or within SMALL of zero, depending on type. Two set,
 * differing values mark CONFLICT and append a Conflict; an unset new value takes the old one (the
 * string methods only with mayMerge); a set new value over an unset old one marks PARTSTORED. No
 * compare method moves the status away from CONFLICT, so callers can compare every field and then
 * read getStatus and getConflicts.
 */
package util.status;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;

public class MergeStatus {

    /**
     * small number used to compare float or double values
     */
    public static final float SMALL = 2.9e-3f;

    /**
     * One disagreeing field: its name and the new and old values as text.
     */
    public static class Conflict {
        String field;
        String newValue;
        String oldValue;

        public Conflict(String f, String n, String o) {
            field = f;
            newValue = n;
            oldValue = o;
        }

        public String getField() {
            return field;
        }

    }

    private Color status;
    /**
     * Raw vector of Conflict entries in the order the fields were compared; getConflicts returns
     * this same vector, so callers see later additions.
     */
    Vector conflicts = new Vector();

    public MergeStatus(Color initialStatus) {
        status = initialStatus;
    }

    /**
     * @return Vector with conflict infos
     */
    public Vector getConflicts() {
        return conflicts;
    }

    /**
     * @return status value
     */
    public Color getStatus() {
        return status;
    }

    /**
     * Equal colours give st0; otherwise the SbugsStatus constants are matched by identity. An
     * UNKNOWN or NODATA st0 yields st1, a CONFLICT st1 wins, and two different values among
     * STORED, PARTSTORED and NOTSTORED give PARTSTORED; anything else keeps st0, so
     * merge(CONFLICT, STORED) stays CONFLICT.
     */
    public static Color merge(Color st0, Color st1) {
        if (Objects.equals(st0, st1)) {
            return st0;
        } else if (st0 == SbugsStatus.UNKNOWN) {
            return st1;
        } else if (st0 == SbugsStatus.NODATA) {
            return st1;
        } else if (st1 == SbugsStatus.CONFLICT) {
            return SbugsStatus.CONFLICT;
        } else if ((st0 == SbugsStatus.STORED || st0 == SbugsStatus.PARTSTORED || st0 == SbugsStatus.NOTSTORED)
                && (st1 == SbugsStatus.NOTSTORED || st1 == SbugsStatus.PARTSTORED || st1 == SbugsStatus.STORED)) {
            return SbugsStatus.PARTSTORED;
        }
        return st0;
    }

    /**
     * Null or empty counts as unset. With mayMerge an unset new value takes the old text by
     * appending to the buffer; a null buffer cannot take it and stays null.
     */
    public void compareStringField(String name, StringBuffer newVal, String oldVal, boolean mayMerge) {

        // compareTo compares the characters exactly, so texts that differ only in case still
        // conflict.
        if (newVal != null && newVal.length() > 0 && oldVal != null && oldVal.length() > 0
                && oldVal.compareTo(newVal.toString()) != 0) {
            status = SbugsStatus.CONFLICT;
            conflicts.add(new Conflict(name, newVal.toString(), oldVal));

        } else if ((newVal == null || newVal.length() == 0) && (oldVal != null && oldVal.length() > 0)) {
            if (mayMerge) {
                // The method returns nothing, so the merged text reaches the caller only through
                // the buffer; the status is left unchanged.
                if (newVal != null) newVal.append(oldVal);
            } else {
                status = SbugsStatus.CONFLICT;
                // Objects.toString records a null buffer as null text, while an empty buffer is
                // recorded as an empty string.
                conflicts.add(new Conflict(name, Objects.toString(newVal, null), oldVal));
            }
        } else if (newVal != null && newVal.length() > 0 && (oldVal == null || oldVal.length() == 0) && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
        }
    }

    /**
     * Same rules as the buffer version, but the result is returned: newVal "" with oldVal "abc"
     * returns "abc" when mayMerge is true, and returns "" with a CONFLICT otherwise.
     */
    public String compareStringField(String name, String newVal, String oldVal, boolean mayMerge) {
        String value = newVal;
        if (newVal != null && newVal.length() > 0 && oldVal != null && oldVal.length() > 0
                && oldVal.compareTo(newVal) != 0) {
            status = SbugsStatus.CONFLICT;
            conflicts.add(new Conflict(name, newVal, oldVal));

        } else if ((newVal == null || newVal.length() == 0) && (oldVal != null && oldVal.length() > 0)) {
            if (mayMerge) {
                value = oldVal;
            } else {
                status = SbugsStatus.CONFLICT;
                conflicts.add(new Conflict(name, newVal, oldVal));
            }
        } else if (newVal != null && newVal.length() > 0 && (oldVal == null || oldVal.length() == 0) && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
        }

        return value;
    }

    /**
     * Only positive values count as set. Traces: (3, 5) records a conflict and returns 3; (0, 5)
     * returns 5 and leaves the status alone; (4, 0) marks PARTSTORED unless it is already
     * CONFLICT. A negative value on either side matches no branch, so newVal is returned.
     */
    public int compareIntField(String name, int newVal, int oldVal) {
        int value = newVal;
        if (newVal > 0 && oldVal > 0 && newVal != oldVal) {
            status = SbugsStatus.CONFLICT;
            conflicts.add(new Conflict(name, String.valueOf(newVal), String.valueOf(oldVal)));
        } else if (newVal == 0 && oldVal > 0) {
            value = oldVal;
        } else if (newVal > 0 && oldVal == 0 && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
        }

        return value;
    }

    public long compareLongField(String name, long newVal, long oldVal) {
        long value = newVal;
        if (newVal > 0 && oldVal > 0 && newVal != oldVal) {
            status = SbugsStatus.CONFLICT;
            conflicts.add(new Conflict(name, String.valueOf(newVal), String.valueOf(oldVal)));
        } else if (newVal == 0 && oldVal > 0) {
            value = oldVal;
        } else if (newVal > 0 && oldVal == 0 && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
        }

        return value;

    }

    /**
     * char is unsigned, so any nonzero character counts as set and only the zero character counts
     * as unset.
     */
    public char compareCharField(String name, char newVal, char oldVal) {
        char value = newVal;
        if (newVal > 0 && oldVal > 0 && newVal != oldVal) {
            status = SbugsStatus.CONFLICT;
            conflicts.add(new Conflict(name, String.valueOf(newVal), String.valueOf(oldVal)));
        } else if (newVal == 0 && oldVal > 0) {
            value = oldVal;
        } else if (newVal > 0 && oldVal == 0 && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
        }

        return value;

    }

    /**
     * Values within SMALL of zero count as unset, and differences up to SMALL count as equal. New
     * 1.0 against old 1.002 differs by 0.002, below 0.0029, so there is no conflict and 1.0 is
     * returned; new 0.001 against old 2.5 returns 2.5.
     */
    public double compareDoubleField(String name, double newVal, double oldVal) {
        double value = newVal;
        if (Math.abs(newVal) > SMALL && Math.abs(oldVal) > SMALL && Math.abs(newVal - oldVal) > SMALL) {
            status = SbugsStatus.CONFLICT;
            conflicts.add(new Conflict(name, String.valueOf(newVal), String.valueOf(oldVal)));
        } else if (Math.abs(newVal) < SMALL && Math.abs(oldVal) > SMALL) {
            value = oldVal;
        } else if (Math.abs(newVal) > SMALL && Math.abs(oldVal) < SMALL && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
        }

        return value;
    }

    /**
     * Here only null means unset, so 0.0 is a real value: new 0.0 against old 1.0 is a conflict,
     * whereas compareDoubleField would return 1.0.
     */
    public Double compareNullableDoubleField(String name, Double newVal, Double oldVal) {
        Double value = newVal;
        if (newVal != null && oldVal != null && Math.abs(newVal.doubleValue() - oldVal.doubleValue()) > SMALL) {
            status = SbugsStatus.CONFLICT;
            conflicts.add(new Conflict(name, String.valueOf(newVal), String.valueOf(oldVal)));
        } else if (newVal == null && oldVal != null) {
            value = oldVal;
        } else if (newVal != null && oldVal == null && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
        }

        return value;
    }

    public float compareFloatField(String name, float newVal, float oldVal) {
        float value = newVal;
        if (Math.abs(newVal) > SMALL && Math.abs(oldVal) > SMALL && Math.abs(newVal - oldVal) > SMALL) {
            status = SbugsStatus.CONFLICT;
            conflicts.add(new Conflict(name, String.valueOf(newVal), String.valueOf(oldVal)));
        } else if (Math.abs(newVal) < SMALL && Math.abs(oldVal) > SMALL) {
            value = oldVal;
        } else if (Math.abs(newVal) > SMALL && Math.abs(oldVal) < SMALL && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
        }

        return value;
    }

    public Date compareDateField(String name, Date newVal, Date oldVal) {
        Date value = newVal;
        // Date.equals compares the exact instant, so two times on the same day still differ; the
        // conflict texts show only day, month abbreviated in the default locale, and year.
        if (newVal != null && oldVal != null && !newVal.equals(oldVal)) {
            status = SbugsStatus.CONFLICT;
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            conflicts.add(new Conflict(name, df.format(newVal), df.format(oldVal)));
        } else if (newVal == null && oldVal != null) {
            value = oldVal;
        } else if (newVal != null && oldVal == null && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
        }

        return value;

    }

    public LocalDate compareLocalDateField(String name, LocalDate newVal, LocalDate oldVal) {
        // LocalDate holds no time of day, so equality is by calendar day; each branch returns
        // directly.
        if (newVal != null && oldVal != null && !newVal.equals(oldVal)) {
            status = SbugsStatus.CONFLICT;
            DateTimeFormatter df = DateTimeFormatter.ofPattern("dd-MMM-yyyy");
            conflicts.add(new Conflict(name, newVal.format(df), oldVal.format(df)));
            return newVal;
        } else if (newVal == null && oldVal != null) {
            return oldVal;
        } else if (newVal != null && oldVal == null && status != SbugsStatus.CONFLICT) {
            status = SbugsStatus.PARTSTORED;
            return newVal;
        } else {
            return newVal;
        }
    }
}
