#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs it copied to target/aar, puts their classes on the
# class path, and links every resource with Debian's aapt into target/resources.apk and the R classes.
set -e
cd target
rm -rf aar/x generated-sources/r && mkdir -p classes test-classes generated-sources/r
res=() packages=()
for aar in aar/main/*.aar aar/test/*.aar; do
  dir=aar/x/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $aar in aar/main/*) out=classes ;; *) out=test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  if [ $out = classes ] && [ -d "$dir/res" ]; then
    # aapt1 does not know the <id name=.../> shorthand.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)/<item type="id" name=\1/g' {} +
    res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -F resources.apk -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
