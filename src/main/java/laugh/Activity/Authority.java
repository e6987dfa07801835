/*
 * Shows a scrollable catalogue of Android permissions loaded from a bundled JSON asset and lets
 * the user insert a chosen permission into an AndroidManifest.xml whose path is kept in
 * preferences. Permissions already declared in that manifest are found when the activity is
 * created and drawn with a red name. The fruits list is what the adapter displays, and allFruits
 * holds the complete catalogue. A search rebuilds fruits from allFruits and then notifies the
 * adapter. Tapping a row asks for confirmation and then rewrites the manifest file with a new
 * uses-permission element.
 */
package laugh.Activity;

import adrt.ADRTLogCatReader;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laugh.PrefsUtils;
import com.laugh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import laugh.annotation.AnnotateUtil;
import laugh.annotation.FindView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import utils.IToast;
import utils.quote;

public class Authority extends AppCompatActivity
{
	@FindView(R.id.recyclerView)
    private RecyclerView mRecyclerView;
	@FindView(R.id.toolbar_1)
	private Toolbar toolbar;

    /**
     * The adapter is built on this same list object, so search results become visible by clearing
     * and refilling it in place and then calling notifyDataSetChanged; replacing the reference
     * would leave the adapter on the old list.
     */
    private List<Fruit> fruits = new ArrayList<Fruit>();
	private List<Fruit> allFruits = new ArrayList<Fruit>();
	private NormalAdapter adapter;
	
	/**
	 * Shared by every dialog in the activity; each menu action or row tap overwrites it with a
	 * fresh builder.
	 */
	private AlertDialog.Builder mDialog;
	private View view;
	/**
	 * Holds the last non-empty keyword so that the search dialog opens pre-filled with it.
	 */
	private String search;
	
	/**
	 * One catalogue entry: a display name, the permission string compared against the manifest,
	 * and a description.
	 */
	class Fruit {
        private String name;
        private String authority;
        private String message;
        /**
         * Defaults to false and is set only in onCreate, so a permission imported later is not
         * shown in red until the activity is created again.
         */
        private boolean exist;
        public void setExist(boolean bol){
            this.exist = bol;
        }
        public boolean isExist(){
            return exist;
        }
        public void setName(String name){
            this.name = name;
        }
        public String getName(){
            return name;
        }
        public void setAuthority(String authority){
            this.authority = authority;
        }
        public String getAuthority(){
            return authority;
        }
        public void setMessage(String message){
            this.message = message;
        }
        public String getMessage(){
            return message;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authority);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
		AnnotateUtil.initBindView(this);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回键	 
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		// Each array element must have the keys Name, AuthorityName and message. If parsing or any
		// key lookup throws, the catch below swallows the exception, no adapter is attached, and
		// the list stays empty.
		String content = quote.readAssetsTxt(this,"json/authority.json");
        JSONArray json;
        try {
            json = new JSONArray(content);
            for (int i = 0 ; i < json.length() ; i++) {
                JSONObject js = json.getJSONObject(i);
                Fruit fruit = new Fruit();
                fruit.setName(js.getString("Name"));//名称
                fruit.setAuthority(js.getString("AuthorityName"));//权限名称
                fruit.setMessage(js.getString("message"));//详细信息
				// The manifest is read and parsed once for every catalogue entry rather than once
				// in total. When the stored path does not exist, every entry keeps exist false.
				if(PrefsUtils.read(this,"ManifestPath", "/sdcard/1.x") != null)
				{
					if(new File(PrefsUtils.read(this,"ManifestPath", "/sdcard/1.x")).exists())
					{
						// Jsoup parses the manifest as HTML, which keeps the android:name
						// attribute name as written, so the exact-string comparison below works.
						Document document = Jsoup.parse(quote.ReadTxt(new File(PrefsUtils.read(this,"ManifestPath", null)),"UTF-8"));
						Elements elements = document.getElementsByTag("uses-permission"); 
						for(Element element : elements)
						{
							// The match must be exact and case-sensitive:
							// android.permission.CAMERA marks the entry, but a declaration that
							// differs in any character does not.
							if(element.attr("android:name").equals(js.getString("AuthorityName")))
							{//从本地通过判断是否存在来检测是否匹配
								fruit.setExist(true); //判断是否存在
							}
						}
					}
				}
                fruits.add(fruit);
            }
            // The adapter is created only after every entry is built, so it never displays a
            // half-filled list.
            adapter = new NormalAdapter(fruits);
            mRecyclerView.setAdapter(adapter);

			// allFruits keeps the full unfiltered list. Every search starts from it, and an empty
			// search restores it.
			allFruits.clear();
			allFruits.addAll(fruits);
        } catch (JSONException e) {} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.authority_menu,menu); 
		return super.onCreateOptionsMenu(menu);
	}
	 
	/**
	 * Every branch falls through to the superclass call, so returning true is left to the
	 * framework.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// The toolbar's up arrow behaves like Back: the activity closes with the same custom
			// exit animation.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
				break;
			case R.id.search:
				mDialog = new AlertDialog.Builder(this);
				mDialog.setTitle("请输入搜索关键词");
				view = View.inflate(this,R.layout.edittext,null);
				EditText edittext = view.findViewById(R.id.edittext);
				// Pre-fills the field with the previous keyword so it can be edited instead of
				// retyped.
				if(!TextUtils.isEmpty(search)){
					edittext.setText(search);
				}
				mDialog.setView(view);
				mDialog.setPositiveButton("搜索",new SearchClickListener(edittext));
				mDialog.setNegativeButton("取消",new SearchCancelListener());
				mDialog.create().show();
				break;
			// The path entered here is used for both the red highlighting and the import, but
			// highlighting is computed only in onCreate.
			case R.id.path:
				mDialog = new AlertDialog.Builder(this);
				mDialog.setTitle("请输入AndroidManifest.xml文件路径");
				view = View.inflate(this,R.layout.edittext,null);
				EditText pathEdittext = view.findViewById(R.id.edittext);
				if(!TextUtils.isEmpty(PrefsUtils.read(this,"ManifestPath", null))){
					pathEdittext.setText(PrefsUtils.read(this,"ManifestPath", null));
				}
				mDialog.setView(view);
				
				mDialog.setPositiveButton("确定",new PathConfirmListener(pathEdittext));
				mDialog.setNegativeButton("取消",new PathCancelListener());
				mDialog.create().show();
				break;
		}
		return super.onOptionsItemSelected(item);	
	}
									  
	/**
	 * The activity is finished here and the event is still passed to the superclass, which handles
	 * Back as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		// Set on every resume rather than once, so the title and colour are applied again each
		// time the activity returns to the foreground.
		toolbar.setTitle(R.string.authority);
		toolbar.setTitleTextColor(Color.WHITE);
		super.onResume();
	}
	
	class SearchClickListener implements DialogInterface.OnClickListener
	{
		private EditText edittext;
		public SearchClickListener(EditText edittext)
		{
			this.edittext = edittext;
		}
		
		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			mDialog.create().dismiss();
			// An empty keyword clears the subtitle and restores the complete catalogue, undoing
			// any earlier filter.
			if(edittext.getText().length() == 0){
				toolbar.setSubtitle(null);
				fruits.clear();
				fruits.addAll(allFruits);
				adapter.notifyDataSetChanged();
			}else{
				// The keyword is remembered before filtering so the next search dialog shows it.
				search = edittext.getText().toString();
				toolbar.setSubtitle(Html.fromHtml("<font color=\"#FFFFFF\">搜索："+edittext.getText()+"</font>"));
				// The search runs on allFruits, not on the current results, so a new keyword does
				// not narrow the previous search.
				fruits.clear();
				fruits.addAll(search(edittext.getText().toString(),allFruits));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	class SearchCancelListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			mDialog.create().dismiss();
		}
	}
	
	/**
	 * Only stores the path and shows a toast; the file is not checked here, and its existence is
	 * tested later at import time.
	 */
	class PathConfirmListener implements DialogInterface.OnClickListener
	{
		private EditText edittext;
		public PathConfirmListener(EditText et)
		{
			this.edittext = et;
		}
		
		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			mDialog.create().dismiss();
			PrefsUtils.write(Authority.this,"ManifestPath",edittext.getText().toString());
			IToast.set(Authority.this,"设置成功",Toast.LENGTH_SHORT);
			IToast.show();
		}
	}
	
	class PathCancelListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			mDialog.create().dismiss();
		}
	}					

    /**
     * Returns a new list of the matching entries, in the same order as the input, and leaves the
     * input unchanged. Matching is case-sensitive.
     */
    public List<Fruit> search(String keyword,List<Fruit> list) {
        List<Fruit> mInfos = new ArrayList<Fruit>();
        // The keyword is compiled as a regular expression and tested with find, so a partial match
        // in any of the three fields is enough. A keyword that is no valid expression is taken as
        // plain text.
        Pattern pattern;
        try {
            pattern = Pattern.compile(keyword);
        } catch (PatternSyntaxException e) {
            // For example, the keyword ( cannot be compiled as a regular expression, so it is
            // matched as the literal character.
            pattern = Pattern.compile(keyword, Pattern.LITERAL);
        }
        for (int i = 0; i < list.size(); i++) {
            Matcher matcher = pattern.matcher(list.get(i).getName());
            Matcher matcher2 = pattern.matcher(list.get(i).getAuthority());
            Matcher matcher3 = pattern.matcher(list.get(i).getMessage());
            // Short-circuit evaluation means a match in the name skips the other two tests. For
            // example, CAMERA matches an entry whose authority is android.permission.CAMERA even
            // when its name does not contain it.
            if (matcher.find() || matcher2.find() || matcher3.find()) {
                mInfos.add(list.get(i));
            }
        }
        return mInfos;
    }

    /**
     * Draws each Fruit row and owns the click handling that leads to the import dialogs. The
     * mDatas field is the activity's fruits list itself.
     */
    class NormalAdapter extends RecyclerView.Adapter<NormalAdapter.HV> {

        public List<Fruit> mDatas;
        public int type;

        public NormalAdapter(List<Fruit> mDatas){
            this.mDatas=mDatas;
        }

        public class HV extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView authority ;
            public TextView message;

            public HV(final View itemView) {
                super(itemView);
                this.name = itemView.findViewById(R.id.name);
                this.authority = itemView.findViewById(R.id.authority_name);
                this.message = itemView.findViewById(R.id.message);
                itemView.setOnClickListener(new ItemClickListener());
            }
            class ItemClickListener implements View.OnClickListener {
                @Override
                public void onClick(View view) {
                    // The entry is looked up through the adapter at the holder's current position,
                    // so after a search it refers to the filtered list.
                    final Fruit f = ((NormalAdapter) mRecyclerView.getAdapter()).getItem(HV.this.getPosition());
					// Without a stored manifest path there is nothing to write to, so the user is
					// asked to set one and no dialog appears.
					if(TextUtils.isEmpty(PrefsUtils.read(Authority.this,"ManifestPath", null)))
					{
						IToast.set(Authority.this,"请先设置Mainfest路径",Toast.LENGTH_LONG);
						IToast.show();
					}
					else
					{
						mDialog = new AlertDialog.Builder(Authority.this);
						mDialog.setTitle("提示");
						mDialog.setMessage("你确定要把权限 "+f.getName()+" 导入到你的工程？");
						mDialog.setPositiveButton("确定",new ImportConfirmListener(f));
						mDialog.setNegativeButton("取消",new ImportCancelListener());
						mDialog.create().show();
					}
                }
				
				class ImportConfirmListener implements DialogInterface.OnClickListener
				{
					private Fruit fruit;
					public ImportConfirmListener(Fruit f)
					{
						this.fruit = f;
					}
					
					@Override
					public void onClick(DialogInterface p1, int p2)
					{
						mDialog.create().dismiss();
						// The existence test happens when the user confirms, not when the dialog
						// opens, so a file removed in between leads to the failure toast.
						if(new File(PrefsUtils.read(Authority.this,"ManifestPath", null)).exists())
						{
							String string = quote.ReadTxt(new File(PrefsUtils.read(Authority.this,"ManifestPath", null)),"UTF-8");
							// Finds the opening manifest tag: the literal text manifest, one
							// character that is not a closing bracket, then lazily everything up
							// to the first closing bracket. For a manifest starting <manifest
							// package="a">, matcher.end() lands just after that bracket.
							Pattern pattern = Pattern.compile("<manifest[^>]([\\s\\S]*?)(>)");
							Matcher matcher = pattern.matcher(string);
							// When no manifest tag is found, the file is left alone and no toast
							// is shown.
							if(matcher.find())
							{
								StringBuffer sbu = new StringBuffer(string);
								// Inserts a comment line with the display name, then the
								// uses-permission element, directly after the opening tag, so the
								// new permission becomes the first child of manifest. Importing
								// the same entry twice adds a duplicate element.
								sbu.insert(matcher.end(),new StringBuffer()
									.append("\n\t<!-- ").append(fruit.getName())
									.append(" -->\n\t")
									.append("<uses-permission android:name=\"")
									.append(fruit.getAuthority())
									.append("\" />")
									.toString());
						
								// The old file is deleted before the new text is written to the
								// same path. A failed write would leave no manifest at that path.
								new File(PrefsUtils.read(Authority.this,"ManifestPath", null)).delete();
								quote.WriterTxt(new File(PrefsUtils.read(Authority.this,"ManifestPath", null)),sbu.toString());
								IToast.set(Authority.this,"导入成功",Toast.LENGTH_SHORT);
								IToast.show();
							}
						}
						else
						{
							IToast.set(Authority.this,"导入失败：文件不存在",Toast.LENGTH_LONG);
							IToast.show();
						}
					}
				}
				
				class ImportCancelListener implements DialogInterface.OnClickListener
				{
					@Override
					public void onClick(DialogInterface p1, int p2)
					{
						mDialog.create().dismiss();
					}
				}
            }
        }


        public Fruit getItem(int position){
            return mDatas.get(position);
        }
        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(HV holder, int position) {
            Fruit mInfo = mDatas.get(position);
            holder.name.setText(mInfo.getName());
            holder.authority.setText(mInfo.getAuthority());
            holder.message.setText(mInfo.getMessage());
            // The colour is set in both branches because recycled holders keep the colour of the
            // row they last showed.
            if(mInfo.isExist())
			{
                holder.name.setTextColor(Color.RED);
            }
			else
			{
                holder.name.setTextColor(Color.BLACK);
            }

        }

        /**
         * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
         */
        @Override
        public HV onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.authority_item, parent, false);
            return new HV(view);
        }
    }

}
