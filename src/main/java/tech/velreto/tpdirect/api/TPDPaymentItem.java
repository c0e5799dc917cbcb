package tech.velreto.tpdirect.api;

/**
 * TPDPaymentItem object is the detail of TPDPaymentInfo
 * TPDPaymentItem contains payment item's name, amount and role
 * Payment item's name and amount is necessary
 * role means it's the item's tax, discount or shipping charge.
 *
 */
public class TPDPaymentItem {
    private String name;
    private String amount;
    private int role;


    /**
     * The amount is kept as a string and never parsed here. The role is stored unchecked; the
     * class comment lists tax, discount or shipping charge as its meanings.
     */
    public TPDPaymentItem(String name, String amount, int role) {
        this.name = name;
        this.amount = amount;
        this.role = role;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public int getRole() {
        return role;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
