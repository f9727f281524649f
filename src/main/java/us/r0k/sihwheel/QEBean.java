/*
 * A JavaBean that accumulates quantization error for one stats row. updateData adds each channel's
 * relative error between an expected and an actual color and records the current NTC distance.
 * updateEntries counts entries separately, and the getters derive averages from the sums. Every
 * change fires a property change with a null name, which in the JavaBeans convention means any
 * property may have changed.
 */
package us.r0k.sihwheel;

import java.awt.Color;

import org.jdesktop.beans.AbstractBean;

import us.r0k.ntc.NTC;

class QEBean extends AbstractBean {

    private float sumRed;
    private float sumGrn;
    private float sumBlu;
    /**
     * Starts at a large sentinel so that the first positive distance replaces it; getMinDistance
     * keeps the sentinel from being shown.
     */
    private float minDist = 9999999.0f;
    private float maxDist = 0.0f;
    private double sumDist;
    private int count;
    private int entries;
    private String title;

    public QEBean(String title) {
        this.title = title;
    }

    public void reset() {
        this.sumRed = 0.0f;
        this.sumGrn = 0.0f;
        this.sumBlu = 0.0f;
        count = 0;
        entries = 0;
        sumDist = 0.0;
        maxDist = 0.0f;
        minDist = 9999999.0f;
        firePropertyChange(null, null, null);
    }

    public void updateData(Color exp, Color actual) {
        if (exp == null || actual == null) {
            System.err.println("updateData(): null color(s)");
            return;
        }
        float tmp;
        int t;

        tmp = exp.getRed() - actual.getRed();
        // The divisor is the actual channel value, floored at 8 so that near-zero channels don't
        // blow up the ratio. For example, expected 200 against actual 192 adds 8 / 192, about
        // 0.042, and expected 10 against actual 0 adds 10 / 8 = 1.25.
        if ((t = actual.getRed()) < 8) {
            t = 8;
        }
        this.sumRed += Math.abs(tmp / t);

        tmp = exp.getGreen() - actual.getGreen();
        if ((t = actual.getGreen()) < 8) {
            t = 8;
        }
        this.sumGrn += Math.abs(tmp / t);

        tmp = exp.getBlue() - actual.getBlue();
        if ((t = actual.getBlue()) < 8) {
            t = 8;
        }
        this.sumBlu += Math.abs(tmp / t);

        this.count++;

        // update distance range
        float dist = NTC.getDistance();
        if (dist > maxDist) {
            maxDist = dist;
        }
        // Zero distances are left out of the minimum but still count toward the maximum and the
        // average.
        if (dist < minDist && dist > 0.0f) {
            minDist = dist;
        }
        sumDist += dist;

        firePropertyChange(null, null, null);
    }

    public void updateEntries() {
        this.entries++;
        firePropertyChange(null, null, null);
    }

    public String getTitle() {
        return title;
    }

    public float getPercentRed() {
        if (this.count == 0) {
            return 0.0f;
        }
        // The average relative error per recorded pair, or 0 when no pair has been recorded.
        return this.sumRed / this.count;
    }

    public float getPercentGreen() {
        if (this.count == 0) {
            return 0.0f;
        }
        return this.sumGrn / this.count;
    }

    public float getPercentBlue() {
        if (this.count == 0) {
            return 0.0f;
        }
        return this.sumBlu / this.count;
    }

    public float getMinDistance() {
        float dist = minDist;
        // When no positive distance has been recorded, minDist is still the sentinel, so the
        // maximum, possibly 0, is returned instead.
        if (minDist > maxDist) {
            dist = maxDist;
        }
        return dist;
    }

    public float getMaxDistance() {
        return maxDist;
    }

    public float getDistance() {
        if (this.count == 0) {
            return 0.0f;
        }
        return (float) (sumDist / count);
    }

    public int getCount() {
        return count;
    }

    public int getEntries() {
        return entries;
    }
}
