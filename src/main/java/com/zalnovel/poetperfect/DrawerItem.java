package com.zalnovel.poetperfect;

/**
 * Describes one navigation drawer row: a title, an icon resource, a count and two flags that
 * choose its kind, section header or advertising, with neither flag meaning a plain item. Both
 * flags start false.
 */
public class DrawerItem {
    boolean section = false;
    String title;
    /**
     * DrawerAdapter shows this as a badge only when it is above zero.
     */
    int count;
    public void setCount(int count1)
    {
        this.count = count1;
    }
    public void setTitle(String title1)
    {
        this.title = title1;
    }

    public void setAdvertising(boolean advertising1)
    {
        this.advertising = advertising1;
    }
    public boolean isAdvertising(){return advertising;}
    public int getCount()
    {
        return this.count;
    }
    boolean advertising=false;    
    public void setSection(boolean section1)
    {
        this.section = section1;
    }
    int iconRes;  
    public void setIconRes(int resId){
        this.iconRes = resId;
    }
    public int getIconRes(){
        return this.iconRes;
    }
    public boolean isSection(){return this.section;}
    public  String getTitle(){return this.title;}
}
