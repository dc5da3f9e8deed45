/*
 * Holds one offer row as 31 immutable fields with value semantics. equals and hashCode cover every
 * field, so two rows built from the same arguments are interchangeable as map keys or set entries.
 * toString prints every field in declaration order.
 */
package app.ui;

import java.util.Objects;

/**
 * One offer row with its product, store, price and related details; printed as {@code Row(...)}.
 */
public final class OfferRow {
    public final String name;
    public final String brand;
    public final String store;
    public final String city;
    /**
     * Field order here matches the constructor parameters and the order that equals, hashCode and
     * toString follow; keep all of them aligned when adding a field.
     */
    public final double weightG;
    public final String label;
    public final double price;
    public final double effPrice;
    public final double pricePerG;
    public final double miles;
    public final String source;
    public final int groupOffers;
    public final int groupStores;
    public final long itemId;
    public final int tier;
    public final int storeId;
    public final double original;
    public final double afterTax;
    public final double typicalPerG;
    public final double trust;
    public final String license;
    public final double thc;
    public final String thcUnit;
    public final long stock;
    public final String reasons;
    public final String notes;
    public final double driveMin;
    public final String type;
    public final double thcMg;
    public final double per100;
    public final double typicalPer100;
    /**
     * Stores every argument unchanged, in declaration order. Nothing is validated, so null strings
     * and NaN or negative numbers are kept as given.
     */
    public OfferRow(String name, String brand, String store, String city, double weightG, String label, double price, double effPrice, double pricePerG, double miles, String source, int groupOffers, int groupStores, long itemId, int tier, int storeId, double original, double afterTax, double typicalPerG, double trust, String license, double thc, String thcUnit, long stock, String reasons, String notes, double driveMin, String type, double thcMg, double per100, double typicalPer100) {
        this.name = name;
        this.brand = brand;
        this.store = store;
        this.city = city;
        this.weightG = weightG;
        this.label = label;
        this.price = price;
        this.effPrice = effPrice;
        this.pricePerG = pricePerG;
        this.miles = miles;
        this.source = source;
        this.groupOffers = groupOffers;
        this.groupStores = groupStores;
        this.itemId = itemId;
        this.tier = tier;
        this.storeId = storeId;
        this.original = original;
        this.afterTax = afterTax;
        this.typicalPerG = typicalPerG;
        this.trust = trust;
        this.license = license;
        this.thc = thc;
        this.thcUnit = thcUnit;
        this.stock = stock;
        this.reasons = reasons;
        this.notes = notes;
        this.driveMin = driveMin;
        this.type = type;
        this.thcMg = thcMg;
        this.per100 = per100;
        this.typicalPer100 = typicalPer100;
    }

    /**
     * Change this together with hashCode and toString whenever a field is added, or rows that
     * compare equal could hash differently.
     */
    @Override
    public final boolean equals(Object o) {
        // Identity short-circuits the 31 comparisons. A null or non-OfferRow argument fails the
        // instanceof test and yields false.
        if (this == o) return true;
        if (!(o instanceof OfferRow)) return false;
        OfferRow other = (OfferRow) o;
        // Strings compare through Objects.equals, so two nulls match. Doubles compare through
        // Double.compare, so NaN equals NaN while 0.0 and -0.0 differ; this matches
        // Double.hashCode and keeps equals consistent with hashCode. For example, two rows equal
        // except for a price of 0.0 versus -0.0 are not equal.
        return Objects.equals(name, other.name)
                && Objects.equals(brand, other.brand)
                && Objects.equals(store, other.store)
                && Objects.equals(city, other.city)
                && Double.compare(weightG, other.weightG) == 0
                && Objects.equals(label, other.label)
                && Double.compare(price, other.price) == 0
                && Double.compare(effPrice, other.effPrice) == 0
                && Double.compare(pricePerG, other.pricePerG) == 0
                && Double.compare(miles, other.miles) == 0
                && Objects.equals(source, other.source)
                && groupOffers == other.groupOffers
                && groupStores == other.groupStores
                && itemId == other.itemId
                && tier == other.tier
                && storeId == other.storeId
                && Double.compare(original, other.original) == 0
                && Double.compare(afterTax, other.afterTax) == 0
                && Double.compare(typicalPerG, other.typicalPerG) == 0
                && Double.compare(trust, other.trust) == 0
                && Objects.equals(license, other.license)
                && Double.compare(thc, other.thc) == 0
                && Objects.equals(thcUnit, other.thcUnit)
                && stock == other.stock
                && Objects.equals(reasons, other.reasons)
                && Objects.equals(notes, other.notes)
                && Double.compare(driveMin, other.driveMin) == 0
                && Objects.equals(type, other.type)
                && Double.compare(thcMg, other.thcMg) == 0
                && Double.compare(per100, other.per100) == 0
                && Double.compare(typicalPer100, other.typicalPer100) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, multiplying the running result by 31
        // before each one is added; overflow wraps as int arithmetic does. A null String field
        // counts as 0 through Objects.hashCode, as equals accepts nulls. Example: if two rows differ
        // only in tier, by 1, their results differ by 31 to the 16th power, wrapped to 32 bits.
        int result = Objects.hashCode(name);
        result = result * 31 + Objects.hashCode(brand);
        result = result * 31 + Objects.hashCode(store);
        result = result * 31 + Objects.hashCode(city);
        result = result * 31 + Double.hashCode(weightG);
        result = result * 31 + Objects.hashCode(label);
        result = result * 31 + Double.hashCode(price);
        result = result * 31 + Double.hashCode(effPrice);
        result = result * 31 + Double.hashCode(pricePerG);
        result = result * 31 + Double.hashCode(miles);
        result = result * 31 + Objects.hashCode(source);
        // Integer.hashCode returns the value itself, and Long.hashCode folds the high 32 bits into
        // the low 32 with XOR.
        result = result * 31 + Integer.hashCode(groupOffers);
        result = result * 31 + Integer.hashCode(groupStores);
        result = result * 31 + Long.hashCode(itemId);
        result = result * 31 + Integer.hashCode(tier);
        result = result * 31 + Integer.hashCode(storeId);
        result = result * 31 + Double.hashCode(original);
        result = result * 31 + Double.hashCode(afterTax);
        result = result * 31 + Double.hashCode(typicalPerG);
        result = result * 31 + Double.hashCode(trust);
        result = result * 31 + Objects.hashCode(license);
        result = result * 31 + Double.hashCode(thc);
        result = result * 31 + Objects.hashCode(thcUnit);
        result = result * 31 + Long.hashCode(stock);
        result = result * 31 + Objects.hashCode(reasons);
        result = result * 31 + Objects.hashCode(notes);
        result = result * 31 + Double.hashCode(driveMin);
        result = result * 31 + Objects.hashCode(type);
        result = result * 31 + Double.hashCode(thcMg);
        result = result * 31 + Double.hashCode(per100);
        result = result * 31 + Double.hashCode(typicalPer100);
        return result;
    }

    @Override
    public final String toString() {
        // The prefix is Row, not OfferRow. Strings are appended as is, so a null prints as null,
        // and doubles use Java's default formatting, such as 10.0 or 1.0E-4.
        return "Row(name=" + name + ", brand=" + brand + ", store=" + store + ", city=" + city + ", weightG=" + weightG
                + ", label=" + label + ", price=" + price + ", effPrice=" + effPrice + ", pricePerG=" + pricePerG
                + ", miles=" + miles + ", source=" + source + ", groupOffers=" + groupOffers + ", groupStores="
                + groupStores + ", itemId=" + itemId + ", tier=" + tier + ", storeId=" + storeId + ", original="
                + original + ", afterTax=" + afterTax + ", typicalPerG=" + typicalPerG + ", trust=" + trust
                + ", license=" + license + ", thc=" + thc + ", thcUnit=" + thcUnit + ", stock=" + stock
                + ", reasons=" + reasons + ", notes=" + notes + ", driveMin=" + driveMin + ", type=" + type
                + ", thcMg=" + thcMg + ", per100=" + per100 + ", typicalPer100=" + typicalPer100 + ")";
    }
}
